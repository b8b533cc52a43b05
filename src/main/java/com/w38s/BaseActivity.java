/*
 * Gives every screen of the app a shared setup. onCreate stores the activity as context and
 * fetches the AppSession singleton before calling the superclass, so subclasses can use both
 * fields right after their own super.onCreate call. setToolbar and onOptionsItemSelected together
 * make the toolbar's up arrow act as the back button. The two typeface getters load fonts from the
 * assets.
 */
package com.w38s;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.w38s.data.AppSession;

// base of the app's screens: the activity as a context, and the session
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected AppSession sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so they are already set when a
        // subclass's call to super.onCreate returns.
        context = this;
        sessionManager = AppSession.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    // the toolbar as the action bar, with the up arrow
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // the action bar's up arrow goes back
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public Typeface getCodeTypeface() {
        // Each call builds a new Typeface from the asset file; nothing is cached here.
        return Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
    }

    public Typeface getTabTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRoundedStd-Demi.ttf");
    }
}
