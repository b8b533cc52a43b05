/*
 * Shows an error message in the dialog_error layout with a danger-coloured header, a close icon
 * and the error title. It hides the layout's own footer and button and uses the dialog's positive
 * button instead. It can optionally finish the calling activity once the dialog goes away.
 */
package com.zenvenix.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zenvenix.R;

// an error message in the dialog_error look
public class ErrorDialog {
    // finish: the activity closes when the dialog does
    public static void showError(Context context, String message, boolean finish) {
        // A null context returns at once, so nothing is shown.
        if (context == null) return;
        View view = View.inflate(context, R.layout.dialog_error, null);
        view.findViewById(R.id.header).setBackgroundColor(context.getResources().getColor(R.color.danger));
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ic_close_black_24dp);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.error);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        view.findViewById(R.id.footer).setVisibility(View.GONE);
        view.findViewById(R.id.button).setVisibility(View.GONE);
        new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.close, null)
                .setOnDismissListener(dialog -> {
                    // setCancelable(false) keeps back presses and outside taps from closing it, so
                    // the close button is the path that reaches here; a context that is not an
                    // Activity is never finished.
                    if (finish && context instanceof Activity) ((Activity) context).finish();
                })
                .show();
    }
}
