/*
 * Supplies only the page path; WebPageActivity opens it and finishes.
 */
package com.w38s;

// the transaction history page of the shop's website
public class TransactionsActivity extends WebPageActivity {
    @Override
    protected String getPagePath() {
        return "akun/riwayat-transaksi";
    }
}
