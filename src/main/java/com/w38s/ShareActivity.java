package com.w38s;

// TODO skeleton: filled by its issue
public class ShareActivity extends BaseActivity {
}
