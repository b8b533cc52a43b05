/*
 * Opens the lupa-password path through WebPageActivity.
 */
package com.w38s;

// the password reset page of the shop's website
public class PasswordActivity extends WebPageActivity {
    @Override
    protected String getPagePath() {
        return "lupa-password";
    }
}
