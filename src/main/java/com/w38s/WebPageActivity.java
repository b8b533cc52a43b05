/*
 * Subclasses give only a path. onCreate turns it into a site URL, passes it to openUrl and
 * finishes, so this screen never shows a layout of its own.
 */
package com.w38s;

import android.os.Bundle;

// a screen the app leaves to the shop's website: it opens the page and closes
public abstract class WebPageActivity extends BaseActivity {
    protected abstract String getPagePath();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager.openUrl(sessionManager.getUrl(getPagePath()));
        finish();
    }
}
