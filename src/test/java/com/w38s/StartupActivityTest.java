/*
 * Checks the startup screen that decides where the app goes next. Without a saved token it hands
 * over to login and closes. With a valid token it stores the account, product labels and payments
 * in the session, then shows the web app and bottom navigation. With a refused token it shows the
 * session error and keeps the web view hidden. Each test prepares the session before building the
 * activity, since setup already reads it.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.utils.WebAppInterface;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartupActivityTest extends ServerTest {

    @Test
    public void withoutTokenOpensLogin() {
        // The session prepared by ServerTest has no token here, which is what sends the app to
        // login.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsUserDataThenShowsWebAppAndNavigation() throws Exception {
        session.setUsername("budi");
        session.setToken(server.token("budi"));
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The web view becomes visible only after loading ends, so once it shows, the session
        // values below are already stored.
        waitFor(() -> webView.getVisibility() == View.VISIBLE);

        // The user id comes from the server's account data, not from the username set above.
        assertEquals("1", session.getUserId());
        assertEquals("081234567890", session.getUserPreferences().getString("user_phone", ""));
        assertEquals("ID Pelanggan / No. Meter", session.getCustomerLabels("token_pln").getCustomerIdLabel());
        // A product whose customer id label is null in the server data keeps a null label rather
        // than a default text.
        assertNull(session.getCustomerLabels("pulsa").getCustomerIdLabel());
        assertEquals(5, session.getPayments().size());
        // The web app loads the server's base url, with JavaScript on and a WebAppInterface
        // registered under the name Android.
        assertEquals(server.baseUrl(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);

        BottomNavigationView nav = activity.findViewById(R.id.navigation_bottom);
        int[] items = {R.id.navb_favorite, R.id.navb_balance, R.id.navb_notification};
        Class<?>[] screens = {FavoritesActivity.class, DepositActivity.class, NotificationsActivity.class};
        // Each item starts its own screen while the selection stays on home, so the start screen
        // remains marked when the user returns.
        for (int i = 0; i < items.length; i++) {
            nav.findViewById(items[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(R.id.navb_home, nav.getSelectedItemId());
        }
        // Home is the current screen, so clicking it starts no activity.
        nav.findViewById(R.id.navb_home).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedTokenShowsTheError() throws Exception {
        session.setUsername("budi");
        // A token the server refuses makes loading fail and show the session error dialog.
        session.setToken("expired");
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sesi login tidak valid, silakan login kembali",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
    }
}
