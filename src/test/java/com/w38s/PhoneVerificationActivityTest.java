/*
 * Drives the phone verification screen against the local shop server. The open helper logs a user
 * in, builds the activity, and waits until its loading dialog has closed and either the resend
 * countdown exists or the screen is closing. Each test then checks the result through three
 * sources: the latest toast, the server's record of sent codes, and whether the phone is marked
 * verified. The resend test moves the main looper's clock forward instead of waiting in real time.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.zenvenix.R;

import in.arjsna.passcodeview.PassCodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhoneVerificationActivityTest extends ServerTest {

    /**
     * The loadingDialog null check stops the wait from passing before the dialog exists. Requiring
     * resendTimer or finishing covers both outcomes the tests expect: a sent code starts the
     * countdown, and an already verified phone closes the screen.
     */
    private PhoneVerificationActivity open(String user) throws InterruptedException {
        login(user);
        PhoneVerificationActivity activity = Robolectric.buildActivity(PhoneVerificationActivity.class).setup().get();
        waitFor(() -> activity.loadingDialog != null && !activity.loadingDialog.isShowing()
                && (activity.resendTimer != null || activity.isFinishing()));
        return activity;
    }

    /**
     * Reads the toast_text view of the toast's custom layout rather than the toast's own text, so
     * it assumes at least one toast has been shown and that the toast uses that layout.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    // opening: the message names the phone, a code is requested at once and resend is locked
    @Test
    public void openingRequestsCode() throws Exception {
        PhoneVerificationActivity activity = open("budi");
        assertEquals("Kode verifikasi telah dikirim ke 081234567890",
                ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertNotNull(server.lastVerificationCode("budi"));
        assertTrue(toast().startsWith("Kode verifikasi telah dikirim"));
        MaterialButton resend = activity.findViewById(R.id.resend);
        assertFalse(resend.isEnabled());
        // Both 300 and 299 are accepted because one tick of the five-minute countdown may already
        // have run before this check.
        assertTrue(resend.getText().toString().matches("Kirim ulang dalam (300|299) detik"));
    }

    // a wrong code marks the view and keeps the screen; the right one closes it
    @Test
    public void wrongThenRightCode() throws Exception {
        PhoneVerificationActivity activity = open("budi");
        String code = server.lastVerificationCode("budi");
        PassCodeView view = activity.findViewById(R.id.pass_code_view);

        // Builds a wrong code of the same length by changing only the first digit: a 9 becomes 0
        // and anything else becomes 9. For example, 123456 gives 923456 and 987654 gives 087654.
        view.setText(code.charAt(0) == '9' ? "0" + code.substring(1) : "9" + code.substring(1));
        waitFor(() -> toast().equals("Kode verifikasi salah"));
        assertEquals(Color.RED, view.getCurrentTextColor());
        assertFalse(activity.isFinishing());
        assertFalse(server.phoneVerified("budi"));

        // The right code must still be accepted on the same screen after a failed attempt.
        view.setText(code);
        waitFor(() -> toast().equals("Nomor HP berhasil diverifikasi"));
        assertTrue(activity.isFinishing());
        assertTrue(server.phoneVerified("budi"));
    }

    // resend is locked for 5 minutes, then asks for a new code
    @Test
    public void resendAfterFiveMinutes() throws Exception {
        PhoneVerificationActivity activity = open("budi");
        String first = server.lastVerificationCode("budi");
        MaterialButton resend = activity.findViewById(R.id.resend);
        // idleFor moves the paused main looper's clock five minutes ahead and runs every timer
        // callback due in that span, so the lock ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(resend.isEnabled());
        assertEquals("Kirim ulang", resend.getText().toString());

        resend.performClick();
        waitFor(() -> !activity.loadingDialog.isShowing());
        assertFalse(resend.isEnabled());
        // The click asks the server for a fresh code, so the last stored code must differ from the
        // first one.
        assertNotEquals(first, server.lastVerificationCode("budi"));
    }

    // an already verified phone shows its toast and closes without asking for a code
    @Test
    public void verifiedPhoneCloses() throws Exception {
        PhoneVerificationActivity activity = open("siti");
        assertEquals("Nomor HP Anda sudah terverifikasi", toast());
        assertTrue(activity.isFinishing());
        // No code was ever requested for this user, because the screen closed before asking.
        assertEquals(null, server.lastVerificationCode("siti"));
    }
}
