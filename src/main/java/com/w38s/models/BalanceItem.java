/*
 * Holds one row of the balance history as a mutable bean: debit and credit amounts, the balance
 * after the row, a description and a date.
 */
package com.w38s.models;

// a row of the balance history
public class BalanceItem {
    private int id;
    /**
     * Amounts are strings kept for display; nothing here ties finalBalance to debit and credit or
     * checks their sum.
     */
    private String debit;
    private String credit;
    private String finalBalance;
    private String description;
    private String date;

    public void setId(int id) {
        this.id = id;
    }

    public String getDebit() {
        return debit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getFinalBalance() {
        return finalBalance;
    }

    public void setFinalBalance(String finalBalance) {
        this.finalBalance = finalBalance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
