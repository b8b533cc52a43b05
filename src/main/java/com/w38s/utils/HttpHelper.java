/*
 * Sends form-encoded POST requests with OkHttp and returns each reply to a ResponseCallback on the
 * activity's UI thread. request hands off to doRequest, which turns the parameter map into a form
 * body. doRequest then builds a client with 60-second timeouts and a Basic-auth authenticator and
 * enqueues the call. Each reply is delivered to onSuccess and then checked for a new_token field,
 * which is stored in AppSession. Transport failures reach onError as a fixed localized message.
 */
package com.w38s.utils;

import android.app.Activity;
import android.content.Context;

import com.zenvenix.R;
import com.w38s.data.AppSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.ResponseBody;
import okhttp3.FormBody;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

// helper class for sending HTTP requests
public class HttpHelper {
    /**
     * The activity provides runOnUiThread for callbacks and the AppSession lookup. appContext is
     * used only for string resources.
     */
    private final Activity activity;
    private final Context appContext;

    /**
     * Both methods are always invoked on the UI thread.
     */
    public interface ResponseCallback {
        void onError(final String message);

        void onSuccess(final String response);
    }

    public HttpHelper(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * A new client is built for every request. The authenticator runs only when the server answers
     * with an authentication challenge, and then retries the request with the Basic credentials.
     */
    private static OkHttpClient buildHttpsClient(OkHttpClient client, final String username, final String password) {
        // create a new client from the given one, keeping the platform's certificate and host name checks
        return client.newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .authenticator((route, response) -> {
                    String credential = Credentials.basic(username, password);
                    return response.request().newBuilder().header("Authorization", credential).build();
                })
                .build();
    }

    private void doRequest(String url, final Map<String, String> parameters, final ResponseCallback callback) {
        // Credentials come from the same map, so auth_username and auth_token are also sent as
        // form fields. A missing key gives an empty string.
        final String username = (parameters.containsKey("auth_username")) ? parameters.get("auth_username") : "";
        final String password = (parameters.containsKey("auth_token")) ? parameters.get("auth_token") : "";

        FormBody.Builder builder = new FormBody.Builder();
        for (final Map.Entry<String, String> entry : parameters.entrySet()) {
            // Null values are sent as empty fields rather than dropped.
            builder.add(entry.getKey(), (entry.getValue() == null) ? "" : entry.getValue());
        }

        // build request
        final Request request = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        // get client for https:// or http://
        final OkHttpClient client;
        // Both branches yield a client with the same timeouts and authenticator. The plain branch
        // also replaces null credentials with empty strings.
        if (url.contains("https://")) {
            try {
                client = buildHttpsClient(new OkHttpClient(), username, password);
            } catch (Exception e) {
                // A failure while building the client is reported on the UI thread, and no request
                // is sent.
                activity.runOnUiThread(() -> callback.onError(e.getMessage()));
                return;
            }
        } else {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .authenticator((route, response) -> {
                        String credential = Credentials.basic((username != null) ? username : "", (password != null) ? password : "");
                        return response.request().newBuilder().header("Authorization", credential).build();
                    })
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            private void notifyError(final ResponseCallback callback) {
                callback.onError(appContext.getString(R.string.error_connecting));
            }

            private void notifySuccess(final ResponseCallback callback, final ResponseBody body) {
                try {
                    // Every response reaches onSuccess, whatever its HTTP status. onSuccess runs
                    // before the token check.
                    final String content = body.string();
                    callback.onSuccess(content);

                    // get JSON object and check for possible new auth_token value
                    try {
                        final JSONObject json = new JSONObject(content);
                        if (json.has("new_token")) {
                            // For example, a reply of {"new_token":"abc"} replaces the stored
                            // session token after the callback has run.
                            AppSession.getInstance(activity).setToken(json.getString("new_token"));
                        }
                    } catch (JSONException e) {
                        // not JSON, nothing to update
                    }
                } catch (final IOException e) {
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // copy the body so it stays readable after the response is closed
                final ResponseBody body = response.peekBody(Long.MAX_VALUE);

                // close runs on the OkHttp thread, possibly before the posted lambda executes.
                // That is why the peeked copy is handed over instead of response.body().
                activity.runOnUiThread(() -> notifySuccess(callback, body));
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException text is dropped, so callers always see error_connecting.
                activity.runOnUiThread(() -> notifyError(callback));
            }
        });
    }

    /**
     * Public entry point; it adds nothing to doRequest.
     */
    public void request(final String url, final Map<String, String> parameters, final ResponseCallback callback) {
        doRequest(url, parameters, callback);
    }
}
