/*
 * WebViewClient that keeps the bottom-sheet WebView on the HTML it was loaded with. Returning true
 * reports each navigation as handled, so the WebView never follows it.
 */
package com.w38s.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BlockingWebViewClient extends WebViewClient {
    final BottomSheetRunnable outer;

    BlockingWebViewClient(final BottomSheetRunnable outer) {
        this.outer = outer;
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // links inside the dialog are not loaded
        return true;
    }
}
