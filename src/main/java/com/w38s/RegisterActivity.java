package com.w38s;

// the sign-up page of the shop's website
public class RegisterActivity extends WebPageActivity {
    @Override
    protected String getPagePath() {
        return "daftar";
    }
}
