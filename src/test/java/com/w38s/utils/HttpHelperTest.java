/*
 * Checks HttpHelper.request against a local MockWebServer: how the form is encoded, the retry with
 * Basic credentials after a 401 challenge, and keeping a rotated token in the session. It also
 * checks the connection-failure message, and that ErrorDialog and AppToast display their text.
 * Every test goes through request(), which records whichever callback fires and drives the main
 * looper until one does.
 */
package com.w38s.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.w38s.ServerTest;
import com.w38s.data.AppSession;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<String> error = new AtomicReference<>();

    /**
     * The callbacks only store their argument. The loop idles the main looper so callbacks posted
     * to it can run, and it stops after 10 seconds without failing, which leaves the test's own
     * assertions to catch a null.
     */
    private void request(Activity activity, String url, Map<String, String> params) throws InterruptedException {
        new HttpHelper(activity).request(url, params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String message) {
                error.set(message);
            }

            @Override
            public void onSuccess(String response) {
                answer.set(response);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void formAndAuthArriveAndTheAnswerComesBack() throws Exception {
        AppSession session = ServerTest.freshSession();
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        try (MockWebServer server = new MockWebServer()) {
            // The first reply challenges with Basic auth, and the second succeeds while handing
            // back the new token t2.
            server.enqueue(new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"shop\""));
            server.enqueue(new MockResponse().setBody("{\"success\":true,\"new_token\":\"t2\"}"));
            // Port 0 lets the system choose a free port on the loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 0);

            Map<String, String> params = new HashMap<>();
            params.put("auth_username", "budi");
            params.put("auth_token", "t1");
            params.put("name", "Ana");
            // A null value is still sent, as the empty field "note=" checked below.
            params.put("note", null);
            request(activity, server.url("/api/get").toString(), params);

            assertEquals("{\"success\":true,\"new_token\":\"t2\"}", answer.get());
            RecordedRequest first = server.takeRequest();
            assertEquals("POST", first.getMethod());
            List<String> fields = Arrays.asList(first.getBody().readUtf8().split("&"));
            assertTrue(fields.toString(), fields.containsAll(Arrays.asList("name=Ana", "note=", "auth_username=budi", "auth_token=t1")));
            RecordedRequest second = server.takeRequest();
            // The retry after the 401 carries the username and token from the form as Basic
            // credentials.
            assertEquals(okhttp3.Credentials.basic("budi", "t1"), second.getHeader("Authorization"));
            // the token the server rotated is kept for the next request
            assertEquals("t2", session.getToken());
        }
    }

    @Test
    public void noServerGivesTheConnectionError() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MockWebServer server = new MockWebServer();
        // Starting then shutting down the server yields a URL where nothing listens, so the
        // request fails to connect.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = server.url("/api/get").toString();
        server.shutdown();
        request(activity, url, new HashMap<>());
        assertEquals(activity.getString(R.string.error_connecting), error.get());
    }

    @Test
    public void errorDialogAndToastShowTheirText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The activity is only created, not started, so it is given the app theme before the
        // dialog inflates its views.
        activity.setTheme(R.style.AppTheme);
        ErrorDialog.showError(activity, "Saldo tidak cukup", true);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Saldo tidak cukup", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // With the third argument true, dismissing the error dialog finishes its activity.
        assertTrue(activity.isFinishing());

        AppToast.makeToast(RuntimeEnvironment.getApplication(), "Tersimpan", Toast.LENGTH_SHORT, AppToast.typeSuccess).show();
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("Tersimpan", text.getText().toString());
    }
}
