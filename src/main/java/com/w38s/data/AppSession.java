/*
 * Keeps one process-wide instance over two private preference files. "app" holds the login, the
 * server and display settings, and the cached product and payment lists. "user" holds what the
 * server reports about the logged-in user. Every getter reads straight from preferences and every
 * setter writes with apply, so values survive restarts and need no load step. URLs are built from
 * the stored server address or the built-in default, with exactly one trailing slash, and the
 * product and payment lists are stored as JSON text that is parsed again on every read.
 */
package com.w38s.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zenvenix.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// the user's session and the app's settings, kept in shared preferences
public class AppSession {
    private static AppSession instance;
    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences userPreferences;

    private AppSession(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        this.userPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new AppSession(context.getApplicationContext());
        }
        return instance;
    }

    public static String getAppName() {
        // Static so it can be called without a context, but it returns an empty string until
        // getInstance has run once.
        return instance == null ? "" : instance.context.getString(R.string.app_name);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    // what the server tells about the logged-in user
    public SharedPreferences getUserPreferences() {
        return userPreferences;
    }

    public String getUsername() {
        return preferences.getString("username", "");
    }

    public void setUsername(String username) {
        preferences.edit().putString("username", username).apply();
    }

    public String getToken() {
        return preferences.getString("token", "");
    }

    public void setToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public String getUserId() {
        return userPreferences.getString("user_id", "");
    }

    public void setUserId(String userId) {
        userPreferences.edit().putString("user_id", userId).apply();
    }

    public void setLoginData(String data) {
        preferences.edit().putString("login_data", data).apply();
    }

    // a fresh map with the fields every request carries
    public Map<String, String> getDefaultParams() {
        Map<String, String> params = new HashMap<>();
        // Username and token go with every call; with no login stored, both are empty strings.
        params.put("auth_username", getUsername());
        params.put("auth_token", getToken());
        return params;
    }

    private String getBaseUrl() {
        String url = preferences.getString("server_url", context.getString(R.string.server_url));
        // A stored value "x" becomes "x/", and a value that already ends in a slash is left alone.
        return url.endsWith("/") ? url : url + "/";
    }

    public String getApiUrl(String endpoint) {
        // For example, getApiUrl("get") on base B/ gives B/api/get.
        return getBaseUrl() + "api/" + endpoint;
    }

    // a page of the shop's website
    public String getUrl(String path) {
        // One leading slash is dropped so that base and path meet with a single slash: both
        // "/akun" and "akun" give the base followed by "akun".
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public String getDomain() {
        String host = Uri.parse(getBaseUrl()).getHost();
        // A base that parses to no host yields an empty string rather than null.
        return host == null ? "" : host;
    }

    // also the first commit's openLink: an empty link (a plain message) opens nothing
    public void openUrl(String url) {
        if (url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public long getLastConfirmPayment() {
        // Zero means no time has been stored.
        return preferences.getLong("last_confirm_payment", 0);
    }

    public void setLastConfirmPayment(long time) {
        preferences.edit().putLong("last_confirm_payment", time).apply();
    }

    public long getLastFeedback() {
        return preferences.getLong("last_feedback", 0);
    }

    public void setLastFeedback(long time) {
        preferences.edit().putLong("last_feedback", time).apply();
    }

    public boolean isImageToggleAvailable() {
        return true;
    }

    public boolean isShowImages() {
        // Images are shown until the user turns them off.
        return preferences.getBoolean("show_images", true);
    }

    public void setShowImages(boolean showImages) {
        preferences.edit().putBoolean("show_images", showImages).apply();
    }

    // voucher descriptions, keyed by voucher id
    public void setProductDescriptions(Map<String, String> descriptions) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : descriptions.entrySet()) {
            // Each description gets its own key; for example, voucher 12 is stored under
            // "description_12". Keys that are not in the map are left as they were.
            editor.putString("description_" + entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public String getDescription(String productCode, int voucherId) {
        // The key is built from the voucher id, matching setProductDescriptions; an unknown id
        // gives an empty string.
        return preferences.getString("description_" + voucherId, "");
    }

    public void setPayments(JSONArray payments) {
        preferences.edit().putString("payments", payments.toString()).apply();
    }

    public ArrayList<PaymentMethod> getPayments() {
        ArrayList<PaymentMethod> payments = new ArrayList<>();
        try {
            // With nothing stored, the default "[]" gives an empty list. A malformed entry ends
            // the loop but keeps the methods parsed before it.
            JSONArray array = new JSONArray(preferences.getString("payments", "[]"));
            for (int i = 0; i < array.length(); i++) {
                payments.add(PaymentMethod.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // nothing stored
        }
        return payments;
    }

    public void setProducts(JSONArray products) {
        preferences.edit().putString("products", products.toString()).apply();
    }

    // the labels of a product's order fields, or null for an unknown product
    public CustomerLabels getCustomerLabels(String productCode) {
        try {
            JSONArray array = new JSONArray(preferences.getString("products", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                // Products are matched by their "id" against the given code. A matching product
                // without "labels" throws and ends in null, just like an unknown product.
                if (product.getString("id").equals(productCode)) {
                    return CustomerLabels.fromJson(product.getJSONObject("labels"), product.optString("name"));
                }
            }
        } catch (JSONException e) {
            // nothing stored
        }
        return null;
    }

    public String formatPrice(long price) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("in", "ID"));
        // Indonesian grouping uses dots, so 15000 becomes "Rp 15.000".
        return "Rp " + format.format(price);
    }

    public GridLayoutManager createLayoutManager(boolean showImages) {
        // Two columns when images are shown, one column otherwise.
        return new GridLayoutManager(context, showImages ? 2 : 1);
    }

    public List<String> getPaperSizes() {
        return Arrays.asList("58mm", "80mm");
    }
}
