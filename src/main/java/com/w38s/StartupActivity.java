package com.w38s;

// TODO skeleton: filled by its issue
public class StartupActivity extends BaseActivity {
}
