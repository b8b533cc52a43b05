/*
 * Runs on the UI thread to show a bottom-sheet dialog on the activity of the WebAppInterface that
 * created it. It inflates the sheet layout, sets the title, wraps the body in an HTML page and
 * loads it into a WebView, then opens a BottomSheetDialog. BottomSheetShowListener finishes the
 * setup once the sheet is on screen. CloseClickListener later reads dismissable to decide what the
 * close button does.
 */
package com.w38s.utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenvenix.R;

class BottomSheetRunnable implements Runnable {
    final WebAppInterface outer;
    final String title;
    final String body;
    /**
     * When false, back presses and outside taps cannot cancel the dialog, and the close button
     * exits the app instead of dismissing the sheet.
     */
    final boolean dismissable;

    BottomSheetRunnable(final WebAppInterface outer, final String title, final String body, final boolean dismissable) {
        this.outer = outer;
        this.title = title;
        this.body = body;
        this.dismissable = dismissable;
    }

    @Override
    public void run() {
        final View dialogView = View.inflate(outer.activity, R.layout.webapp_bottomsheetdialog, null);
        final ImageButton close = dialogView.findViewById(R.id.close);
        final TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText(title);
        final WebView webView = dialogView.findViewById(R.id.webView);
        webView.setWebViewClient(new BlockingWebViewClient(this));
        // The body string is placed inside the body tag as markup, so callers pass HTML. The page
        // adds a fixed non-zoomable viewport, a remote stylesheet and a font taken from the app's
        // assets.
        final String html = "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>"
                + "<link rel=\"stylesheet\" href=\"https://stackpath.bootstrapcdn.com/bootstrap/3.4.1/css/bootstrap.min.css\" integrity=\"sha384-HSMxcRTRxnN+Bdg0JdbxYKrThecOKuH5zCYotlSAcp1+c8xmyTe9GYg1l9a69psu\" crossorigin=\"anonymous\">"
                + "<style type=\"text/css\">@font-face{font-family: 'AvenirNextRoundedStd-Demi'; src: url('file:///android_asset/fonts/AvenirNextRoundedStd-Demi.ttf');}body{font-family: 'AvenirNextRoundedStd-Demi';}</style></head><body>" + body + "</body></html>";
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);

        // create bottom sheet and connect dialog view with its dismiss button
        final BottomSheetDialog dialog = new BottomSheetDialog(outer.activity);
        dialog.setCancelable(dismissable);
        dialog.setContentView(dialogView);
        // The peek height needs the content view's measured height, which is zero until the view
        // is laid out, so it is set in the show listener rather than here.
        dialog.setOnShowListener(new BottomSheetShowListener(this, dialogView, close));
        dialog.show();
    }
}
