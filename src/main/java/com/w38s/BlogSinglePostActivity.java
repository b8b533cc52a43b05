/*
 * Opens blog/ followed by the id extra, for example id 7 gives blog/7, and blog/0 when no id is
 * sent.
 */
package com.w38s;

// a blog post ("id") on the shop's website
public class BlogSinglePostActivity extends WebPageActivity {
    @Override
    protected String getPagePath() {
        return "blog/" + getIntent().getIntExtra("id", 0);
    }
}
