/*
 * Exposes methods that JavaScript in a WebView can call, bridging web pages to the native app. The
 * methods read saved favorites from SQLite, report fixed app identity values, open native screens
 * through Intents, and show alerts, bottom sheets and toasts. Bridge calls arrive on a WebView
 * background thread. The dialog methods post their view work with runOnUiThread, while
 * startActivity and the database read run directly. The activity is shared with
 * BottomSheetRunnable and its listeners.
 */
package com.w38s.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.zenvenix.R;
import com.w38s.BlogSinglePostActivity;
import com.w38s.DepositDetailsActivity;
import com.w38s.LoginActivity;
import com.w38s.KtpVerificationActivity;
import com.w38s.OrderActivity;
import com.w38s.PhoneVerificationActivity;
import com.w38s.ProductChoicesActivity;
import com.w38s.ProductDetailsActivity;
import com.w38s.TransactionDetailsActivity;
import com.w38s.data.AppSession;

import org.json.JSONArray;

/**
 * This class contains all methods that can be called from JavaScript in the web app
 */

public class WebAppInterface {
    /**
     * Package-visible so BottomSheetRunnable and CloseClickListener can reach it.
     */
    final Activity activity;
    /**
     * Used here only to open URLs.
     */
    private final AppSession prefs;

    public WebAppInterface(Activity a) {
        this.activity = a;
        this.prefs = AppSession.getInstance(activity);
    }

    @JavascriptInterface
    public String getFavorites() {
        final JSONArray data = new JSONArray();
        final SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        // Rows are sorted by last_order ascending, then by id descending, so rows that tie on
        // last_order list higher ids first.
        final Cursor res = db.rawQuery("select * from favorites order by last_order, id desc", null);

        // The loop is bounded by getCount, so with zero rows its body never runs. The cursor and
        // database are closed before returning.
        final int count = res.getCount();
        res.moveToFirst();
        for (int i = 0; i < count; i++) {
            data.put(res.getInt(res.getColumnIndex("voucher_id")));
            res.moveToNext();
        }
        res.close();
        db.close();

        return data.toString();
    }

    /**
     * These three methods return fixed literals, not values read from the installed package.
     */
    @JavascriptInterface
    public String getAppPackageName() {
        return "com.example.shop";
    }

    @JavascriptInterface
    public int getAppVersionCode() {
        return 210719;
    }

    @JavascriptInterface
    public String getAppVersionName() {
        return "21.07.19";
    }

    @JavascriptInterface
    public void loginPage() {
        final Intent login = new Intent(activity, LoginActivity.class);
        activity.startActivity(login);
    }

    /**
     * Delegates to AppSession, which decides how the URL is opened.
     */
    @JavascriptInterface
    public void openURL(final String url) {
        prefs.openUrl(url);
    }

    /**
     * The orderPage overloads let JavaScript pass one to four arguments, and the bridge picks the
     * overload by argument count. Each adds one more extra (id, provider_id, phone, customer_id),
     * and omitted ones are simply not put in the Intent.
     */
    @JavascriptInterface
    public void orderPage(String code) {
        final Intent orderPage = new Intent(activity, OrderActivity.class);
        orderPage.putExtra("id", code);
        activity.startActivity(orderPage);
    }

    @JavascriptInterface
    public void orderPage(String code, int providerId) {
        final Intent orderPage = new Intent(activity, OrderActivity.class);
        orderPage.putExtra("id", code);
        orderPage.putExtra("provider_id", providerId);
        activity.startActivity(orderPage);
    }

    @JavascriptInterface
    public void orderPage(String code, int providerId, String phone) {
        final Intent orderPage = new Intent(activity, OrderActivity.class);
        orderPage.putExtra("id", code);
        orderPage.putExtra("provider_id", providerId);
        orderPage.putExtra("phone", phone);
        activity.startActivity(orderPage);
    }

    @JavascriptInterface
    public void orderPage(String code, int providerId, String phone, String customerId) {
        final Intent orderPage = new Intent(activity, OrderActivity.class);
        orderPage.putExtra("id", code);
        orderPage.putExtra("provider_id", providerId);
        orderPage.putExtra("phone", phone);
        orderPage.putExtra("customer_id", customerId);
        activity.startActivity(orderPage);
    }

    /**
     * The detail pages put an int under "id", while orderPage puts a String under the same key.
     */
    @JavascriptInterface
    public void depositDetailsPage(int id) {
        final Intent detailsPage = new Intent(activity, DepositDetailsActivity.class);
        detailsPage.putExtra("id", id);
        activity.startActivity(detailsPage);
    }

    @JavascriptInterface
    public void blogSinglePostPage(int id) {
        final Intent detailsPage = new Intent(activity, BlogSinglePostActivity.class);
        detailsPage.putExtra("id", id);
        activity.startActivity(detailsPage);
    }

    @JavascriptInterface
    public void productDetailsPage(int id) {
        final Intent productPage = new Intent(activity, ProductDetailsActivity.class);
        productPage.putExtra("id", id);
        activity.startActivity(productPage);
    }

    @JavascriptInterface
    public void phoneVerificationPage() {
        activity.startActivity(new Intent(activity, PhoneVerificationActivity.class));
    }

    @JavascriptInterface
    public void ktpVerificationPage() {
        activity.startActivity(new Intent(activity, KtpVerificationActivity.class));
    }

    /**
     * title and product are passed through unchanged as String extras.
     */
    @JavascriptInterface
    public void productChoicesPage(String title, String product) {
        final Intent choicesPage = new Intent(activity, ProductChoicesActivity.class);
        choicesPage.putExtra("title", title);
        choicesPage.putExtra("product", product);
        activity.startActivity(choicesPage);
    }

    @JavascriptInterface
    public void transactionDetailsPage(int id) {
        final Intent orderPage = new Intent(activity, TransactionDetailsActivity.class);
        orderPage.putExtra("id", id);
        activity.startActivity(orderPage);
    }

    @JavascriptInterface
    public void showAlert(final String title, final String message) {
        activity.runOnUiThread(() -> new MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show());
    }

    @JavascriptInterface
    public void showAlert(final String title, final String message, final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View v = View.inflate(activity, R.layout.dialog_error, null);
                final RelativeLayout header = v.findViewById(R.id.header);
                final TextView titleTextView = v.findViewById(R.id.title);
                titleTextView.setText(title);
                v.findViewById(R.id.footer).setVisibility(View.GONE);

                final ImageView imageView = v.findViewById(R.id.icon);
                // Matching is exact and case-sensitive. "info" and any unknown string both get the
                // info color and icon.
                switch (type) {
                    case "success":
                        header.setBackgroundColor(activity.getResources().getColor(R.color.success));
                        imageView.setImageResource(R.drawable.ic_check_black_24dp);
                        break;
                    case "warning":
                        header.setBackgroundColor(activity.getResources().getColor(R.color.warning));
                        imageView.setImageResource(R.drawable.ic_warning_black_24dp);
                        break;
                    case "error":
                        header.setBackgroundColor(activity.getResources().getColor(R.color.danger));
                        imageView.setImageResource(R.drawable.ic_close_black_24dp);
                        break;
                    case "info":
                    default:
                        header.setBackgroundColor(activity.getResources().getColor(R.color.info));
                        imageView.setImageResource(R.drawable.ic_info_outline_black_24dp);
                        break;
                }

                final TextView messageTextView = v.findViewById(R.id.message);
                messageTextView.setText(message);

                v.findViewById(R.id.button).setVisibility(View.GONE);

                new MaterialAlertDialogBuilder(activity)
                        .setView(v)
                        .setCancelable(false)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }

    @JavascriptInterface
    public void showBottomSheetDialog(final String title, final String body) {
        // The two-argument form always makes the sheet dismissable.
        showBottomSheetDialog(title, body, true);
    }

    /**
     * Passing false for dismissable gives a sheet that back presses and outside taps cannot close,
     * and whose close button exits the app.
     */
    @JavascriptInterface
    public void showBottomSheetDialog(final String title, final String body, final boolean dismissable) {
        // the dialog is built on the UI thread
        activity.runOnUiThread(new BottomSheetRunnable(this, title, body, dismissable));
    }

    @JavascriptInterface
    public void showToast(final String type, final String message) {
        int t;
        switch (type) {
            case "success":
                t = AppToast.typeSuccess;
                break;
            case "warning":
                t = AppToast.typeWarning;
                break;
            case "error":
                t = AppToast.typeError;
                break;
            case "info":
                t = AppToast.typeInfo;
                break;
            default:
                t = AppToast.typeNone;
                break;
        }
        // The toast always uses the short duration.
        AppToast.makeToast(activity, message, Toast.LENGTH_SHORT, t).show();
    }
}
