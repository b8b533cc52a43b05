/*
 * Click handler for the bottom sheet's close button. It reaches the dismissable flag and the
 * activity through the chain of outer references: show listener, then runnable, then
 * WebAppInterface.
 */
package com.w38s.utils;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.ExitActivity;

class CloseClickListener implements View.OnClickListener {
    final BottomSheetShowListener outer;
    final BottomSheetDialog dialog;

    CloseClickListener(final BottomSheetShowListener outer, final BottomSheetDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (outer.outer.dismissable) {
            // dismissable bottom-sheet: just close it
            dialog.dismiss();
        } else {
            // otherwise exit the app
            ExitActivity.exitApp(outer.outer.outer.activity);
        }
    }
}
