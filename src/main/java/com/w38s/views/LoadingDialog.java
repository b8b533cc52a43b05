/*
 * Builds a dialog that shows a spinner next to a message. The builder collects the message and
 * whether the dialog can be cancelled, lays out the views in build and creates the dialog. The
 * wrapper then only shows it, dismisses it and reports whether it is showing.
 */
package com.w38s.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

// a dialog with a spinner and a message, shown while a request runs
public class LoadingDialog {
    private final AlertDialog dialog;

    private LoadingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public static class LoadingDialogBuilder {
        private final Context context;
        /**
         * The message defaults to empty and cancelable to false, so a plain build gives a dialog
         * the user cannot dismiss.
         */
        private String message = "";
        private boolean cancelable;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog build() {
            // Converts 24 dp to pixels: at density 2.0 the padding is 48 px on every side.
            int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(message);
            // Left padding only, to separate the text from the spinner in the horizontal row.
            text.setPadding(padding, 0, 0, 0);
            layout.addView(text);
            // build only creates the dialog; nothing appears until show is called.
            return new LoadingDialog(new MaterialAlertDialogBuilder(context)
                    .setView(layout)
                    .setCancelable(cancelable)
                    .create());
        }
    }
}
