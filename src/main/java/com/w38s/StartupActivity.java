/*
 * Checks for a stored token, then fetches the account, the product list and the payment methods in
 * one API call and stores them in the session before the web view is shown. Without a token it
 * hands over to LoginActivity and finishes before any layout is set. The web view stays hidden
 * behind the progress bar until loadUserData succeeds. Any server or parsing error shows an error
 * dialog and leaves the web view hidden.
 */
package com.w38s;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.utils.HttpHelper;
import com.w38s.utils.MenuNavigator;
import com.w38s.utils.WebAppInterface;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

// the launcher: loads the user's data, then shows the shop's web app with the bottom navigation
public class StartupActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // without a token the user logs in first
        if (sessionManager.getToken().isEmpty()) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
            // The return stops the rest of onCreate from running on a finishing activity that has
            // no content view set.
            return;
        }

        setContentView(R.layout.startup_activity);
        webView = findViewById(R.id.webView);

        // home is this screen: it stays selected, the other items open their screens
        BottomNavigationView bottomNav = findViewById(R.id.navigation_bottom);
        bottomNav.setOnItemSelectedListener(item -> {
            if (item.getItemId() != R.id.navb_home) {
                MenuNavigator.navigate(context, item);
            }
            // Returning false means the tapped item never becomes selected, so the bar keeps
            // showing home when the user comes back here.
            return false;
        });

        loadUserData();
    }

    private void loadUserData() {
        // The indexed request keys ask the single "get" call for three sections. The response
        // carries each section under its own name, with the data under "results".
        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("requests[0]", "account");
        params.put("requests[1]", "products");
        params.put("requests[2]", "payments");
        new HttpHelper(this).request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("success")) {
                        ErrorDialog.showError(context, json.getString("message"), true);
                        return;
                    }
                    // A missing key in any section throws JSONException into the catch below.
                    // Fields stored before the failing one stay stored, but showWebApp is not
                    // reached.
                    JSONObject account = json.getJSONObject("account").getJSONObject("results");
                    sessionManager.setUserId(account.getString("id"));
                    sessionManager.getUserPreferences().edit().putString("user_phone", account.getString("phone")).apply();
                    sessionManager.setProducts(json.getJSONObject("products").getJSONArray("results"));
                    sessionManager.setPayments(json.getJSONObject("payments").getJSONArray("results"));
                    showWebApp();
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), true);
                }
            }

            @Override
            public void onError(String error) {
                ErrorDialog.showError(context, error, true);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void showWebApp() {
        // Called only from a successful onSuccess, so by now the session holds the user's id,
        // phone, products and payments.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // the shop's pages stay inside the app
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the WebAppInterface object under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.loadUrl(sessionManager.getUrl(""));
    }
}
