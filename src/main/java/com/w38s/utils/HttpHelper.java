package com.w38s.utils;

import android.app.Activity;
import android.content.Context;

import com.zenvenix.R;
import com.w38s.ca.AppSession;

import i.b0;
import i.d0;
import i.e_2;
import i.f0;
import i.f_2;
import i.g0;
import i.u;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// helper class for sending HTTP requests
public class HttpHelper {
    private final Activity activity;
    private final Context appContext;

    public interface ResponseCallback {
        void onError(final String message);

        void onSuccess(final String response);
    }

    public HttpHelper(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    private static b0 buildHttpsClient(b0 client, final String username, final String password) {
        // create a new client from the given one, keeping the platform's certificate and host name checks
        return client.y()
                .d(60, TimeUnit.SECONDS)
                .J(60, TimeUnit.SECONDS)
                .L(60, TimeUnit.SECONDS)
                .a((route, response) -> {
                    String credential = i.q.a(username, password);
                    return response.f0().i().c("Authorization", credential).a();
                })
                .b();
    }

    private void doRequest(String url, final Map<String, String> parameters, final ResponseCallback callback) {
        final String username = (parameters.containsKey("auth_username")) ? parameters.get("auth_username") : "";
        final String password = (parameters.containsKey("auth_token")) ? parameters.get("auth_token") : "";

        u.a_2 builder = new u.a_2();
        for (final Map.Entry<String, String> entry : parameters.entrySet()) {
            builder.a(entry.getKey(), (entry.getValue() == null) ? "" : entry.getValue());
        }

        // build request
        final d0 request = new d0.a_2()
                .h(url)
                .f(builder.b())
                .a();

        // get client for https:// or http://
        final b0 client;
        if (url.contains("https://")) {
            try {
                client = buildHttpsClient(new b0(), username, password);
            } catch (Exception e) {
                activity.runOnUiThread(() -> callback.onError(e.getMessage()));
                return;
            }
        } else {
            client = new b0.a_2()
                    .d(60, TimeUnit.SECONDS)
                    .J(60, TimeUnit.SECONDS)
                    .L(60, TimeUnit.SECONDS)
                    .a((route, response) -> {
                        String credential = i.q.a((username != null) ? username : "", (password != null) ? password : "");
                        return response.f0().i().c("Authorization", credential).a();
                    })
                    .b();
        }

        client.b(request).C(new f_2() {
            private void notifyError(final ResponseCallback callback) {
                callback.onError(appContext.getString(R.string.error_connecting));
            }

            private void notifySuccess(final ResponseCallback callback, final g0 body) {
                try {
                    final String content = body.x();
                    callback.onSuccess(content);

                    // get JSON object and check for possible new auth_token value
                    try {
                        final JSONObject json = new JSONObject(content);
                        if (json.has("new_token")) {
                            AppSession.getInstance(activity).saveToken(json.getString("new_token"));
                        }
                    } catch (JSONException e) {
                        // not JSON, nothing to update
                    }
                } catch (final IOException e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void a(e_2 call, final f0 response) throws EOFException {
                // copy the body so it stays readable after the response is closed
                final g0 body = response.b0(Long.MAX_VALUE);

                activity.runOnUiThread(() -> notifySuccess(callback, body));
                response.close();
            }

            @Override
            public void b(e_2 call, IOException e) {
                activity.runOnUiThread(() -> notifyError(callback));
            }
        });
    }

    public void request(final String url, final Map<String, String> parameters, final ResponseCallback callback) {
        doRequest(url, parameters, callback);
    }
}
