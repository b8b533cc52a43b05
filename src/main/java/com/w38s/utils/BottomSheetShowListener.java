/*
 * Runs once the bottom sheet is shown. It sets the sheet's peek height to the content view's
 * measured height so the sheet opens at full size, then wires up the close button. Keeping the
 * BottomSheetRunnable lets CloseClickListener reach its dismissable flag and activity.
 */
package com.w38s.utils;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zenvenix.R;

class BottomSheetShowListener implements DialogInterface.OnShowListener {
    final BottomSheetRunnable outer;
    final View dialogView;
    final ImageButton close;

    BottomSheetShowListener(final BottomSheetRunnable outer, final View dialogView, final ImageButton close) {
        this.outer = outer;
        this.dialogView = dialogView;
        this.close = close;
    }

    @Override
    public void onShow(DialogInterface d) {
        final BottomSheetDialog dialog = (BottomSheetDialog) d;
        final FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

        // design_bottom_sheet is the Material library's sheet container. If the lookup returns
        // null, the sheet keeps its default peek height.
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(dialogView.getHeight());
        }

        // close button either dismisses the bottom-sheet or exits the app
        close.setOnClickListener(new CloseClickListener(this, dialog));
    }
}
