/*
 * Drives LoginActivity under Robolectric against the test server inherited from ServerTest. Each
 * test builds the activity, fills the username and password fields and clicks the button through
 * logIn. It then checks the field errors, the latest dialog or toast, the username and token
 * stored in the session, and which activity was started next. The shadow hands out each started
 * intent only once, so every startedClass call sees the next recorded intent. The tests cover a
 * good login, length errors, a wrong password, the one-time-code bottom sheet, auto-login from
 * intent extras, a one-time redirect after web registration, and the two buttons that lead to web
 * pages.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvenix.R;

import in.arjsna.passcodeview.PassCodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    /**
     * setup() runs create, start and resume, so the returned activity already has its views and
     * has acted on its intent. A null intent leaves Robolectric to build a plain launch intent
     * with no extras.
     */
    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Both fields are set before the click, so the click handler reads the new text. Length
     * validation finishes inside the click, which is why the length test asserts right after it.
     * The server reply comes later, which is why the other tests wait after logging in.
     */
    private void logIn(LoginActivity activity, String username, String password) {
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.button).performClick();
    }

    /**
     * Gives the class name of the next intent the activity started, or null if none was recorded.
     * The intent is consumed, so a second call returns the one after it.
     */
    private static String startedClass(LoginActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The error is held by the TextInputLayout, not the edit text. TextInputLayout wraps its edit
     * text in an inner frame, so the layout is two parents up. The result is null when the field
     * shows no error.
     */
    private static CharSequence error(LoginActivity activity, int input) {
        return ((TextInputLayout) activity.findViewById(input).getParent().getParent()).getError();
    }

    @Test
    public void goodLoginStoresTokenAndOpensStartup() throws Exception {
        LoginActivity activity = open(null);
        logIn(activity, "budi", "budi12345");
        // A successful login finishes the activity, so finishing is the signal that the reply has
        // been handled.
        waitFor(activity::isFinishing);
        assertEquals(StartupActivity.class.getName(), startedClass(activity));
        assertEquals("budi", session.getUsername());
        assertFalse(session.getToken().isEmpty());
    }

    @Test
    public void lengthChecksAndWrongPassword() throws Exception {
        LoginActivity activity = open(null);
        // Both values are too short, so both field errors appear at once and no dialog is shown.
        logIn(activity, "bud", "1234");
        assertEquals(activity.getString(R.string.error_username_length), error(activity, R.id.username));
        assertEquals(activity.getString(R.string.password_length_helper), error(activity, R.id.password));
        assertNull(ShadowDialog.getLatestDialog());

        // Credentials of valid length but a wrong password reach the server, whose message shows
        // in a dialog. The username error from the first attempt is cleared.
        logIn(activity, "budi", "salah123");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertEquals("Username atau password salah",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertNull(error(activity, R.id.username));
        // The failed login leaves the token empty and keeps the login screen open.
        assertEquals("", session.getToken());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void otpStepWrongCodeCloseAndRightCode() throws Exception {
        LoginActivity activity = open(null);
        logIn(activity, "siti", "siti12345");
        // For this account the reply opens a bottom sheet asking for a code instead of finishing
        // the activity.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Kode OTP telah dikirim ke 0812****5432", ((TextView) sheet.findViewById(R.id.message)).getText().toString());

        // a wrong code marks the code view
        String otp = server.lastOtp("siti");
        PassCodeView code = sheet.findViewById(R.id.pass_code_view);
        // Picks a five-digit code that differs from the one the server issued, so the entry is
        // wrong whatever code was sent.
        code.setText(otp.equals("00000") ? "11111" : "00000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.wrong_otp_code),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // Besides the toast, a wrong code turns the code view's text red.
        assertEquals(Color.RED, code.getCurrentTextColor());

        // close resets the sheet; the next login reply opens a fresh one
        sheet.findViewById(R.id.close).performClick();
        // Idling the main looper lets the dismissal and reset run before the sheet's state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals("", code.getText().toString());
        // The wait requires a sheet that is not the closed one, so the test goes on only once a
        // new sheet has been built for the repeated login.
        logIn(activity, "siti", "siti12345");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pass_code_view) != null
                && ShadowDialog.getLatestDialog() != sheet);
        Dialog fresh = ShadowDialog.getLatestDialog();

        ((PassCodeView) fresh.findViewById(R.id.pass_code_view)).setText(server.lastOtp("siti"));
        waitFor(activity::isFinishing);
        assertFalse(fresh.isShowing());
        assertEquals(StartupActivity.class.getName(), startedClass(activity));
        assertFalse(session.getToken().isEmpty());
    }

    @Test
    public void autoLoginFromExtras() throws Exception {
        // With username and password extras, the login starts during setup with no click at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("username", "andi").putExtra("password", "andi12345");
        LoginActivity activity = open(intent);
        waitFor(activity::isFinishing);
        assertEquals(StartupActivity.class.getName(), startedClass(activity));
        assertEquals("andi", session.getUsername());
    }

    @Test
    public void redirectsOnceAfterWebRegistration() {
        // A logged-in session plus the web_last_reg preference makes the activity skip its form.
        // isFinishing already holds right after setup, without any wait.
        login("budi");
        session.getPreferences().edit().putString("web_last_reg", "1").commit();
        LoginActivity activity = open(null);
        assertTrue(activity.isFinishing());
        assertEquals(StartupActivity.class.getName(), startedClass(activity));
        // The preference is removed on the way through, which is why the second open stays on the
        // login screen.
        assertFalse(session.getPreferences().contains("web_last_reg"));

        LoginActivity again = open(null);
        assertFalse(again.isFinishing());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheirWebPages() {
        // Parallel arrays: button i starts screens[i], which in turn opens pages[i] under the
        // server's base URL.
        int[] buttons = {R.id.pwdButton, R.id.btn_register};
        Class<?>[] screens = {PasswordActivity.class, RegisterActivity.class};
        String[] pages = {"lupa-password", "daftar"};
        for (int i = 0; i < buttons.length; i++) {
            LoginActivity activity = open(null);
            activity.findViewById(buttons[i]).performClick();
            assertTrue(activity.isFinishing());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());

            // The started screen is built from the captured intent. It finishes at once and hands
            // off to a VIEW intent, so the page URL is checked on that second hop.
            BaseActivity screen = (BaseActivity) Robolectric.buildActivity(screens[i].asSubclass(BaseActivity.class), next).setup().get();
            assertTrue(screen.isFinishing());
            Intent web = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(server.baseUrl() + pages[i], web.getDataString());
        }
    }
}
