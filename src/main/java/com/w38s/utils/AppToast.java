/*
 * Builds a Toast whose view is inflated from toast_layout and shows the message next to a colored
 * badge and an icon, both picked by an integer type. makeToast is the only entry point. It returns
 * a Toast that has not been shown, so the caller must call show().
 */
package com.w38s.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvenix.R;

/**
 * Custom Toast
 */
public class AppToast extends Toast {
    /**
     * These are the type codes for makeToast. The switch there uses the literals 1 to 5 rather
     * than these fields, so the values must stay in step with its case labels.
     */
    public static int typeSuccess = 1;
    public static int typeWarning = 2;
    public static int typeError = 3;
    public static int typeInfo = 4;
    public static int typeNone = 5;

    protected AppToast() {
        super(null);
    }

    public static Toast makeToast(final Context context, final String message, final int duration, final int type) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        View layout = View.inflate(context, R.layout.toast_layout, null);
        TextView text = layout.findViewById(R.id.toast_text);
        LinearLayout typeLayout = layout.findViewById(R.id.toast_type);
        ImageView typeIcon = layout.findViewById(R.id.toast_icon);
        text.setText(message);

        // A type outside 1 to 5 falls to default and leaves the badge and icon as inflated. Type 5
        // removes the icon from the layout with GONE.
        switch (type) {
            case 1:
                typeLayout.setBackgroundResource(R.drawable.success_shape);
                typeIcon.setImageResource(R.drawable.ic_check_black_24dp);
                break;
            case 2:
                typeLayout.setBackgroundResource(R.drawable.warning_shape);
                typeIcon.setImageResource(R.drawable.ic_warning_black_24dp);
                break;
            case 3:
                typeLayout.setBackgroundResource(R.drawable.error_shape);
                typeIcon.setImageResource(R.drawable.ic_close_black_24dp);
                break;
            case 4:
                typeLayout.setBackgroundResource(R.drawable.info_shape);
                typeIcon.setImageResource(R.drawable.ic_info_outline_black_24dp);
                break;
            case 5:
                typeLayout.setBackgroundResource(R.drawable.default_shape);
                typeIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }
}
