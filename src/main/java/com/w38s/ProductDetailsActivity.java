package com.w38s;

// TODO skeleton: filled by its issue
public class ProductDetailsActivity extends BaseActivity {
}
