/*
 * Exercises DepositDetailsActivity, which shows one deposit chosen by the "id" extra. It covers
 * the transfer panel, the copy-to-clipboard rows, cancelling, payment confirmation with an
 * optional captcha and a 30-second lock, and the complaint form. open builds the screen from an
 * intent and show also waits until its content is visible. The other helpers read the latest
 * custom toast, press dialog buttons, read the clipboard and find the date picker's calendar.
 * setUp installs the Picasso provider, pauses the Choreographer and logs in the same user before
 * every test. The id picks a server deposit: 1 is confirmed directly, 2 asks for a captcha, 4 is
 * QRIS, and 3 goes to the website after a domain switch.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;
import com.zenvenix.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class DepositDetailsActivityTest extends ServerTest {

    @Before
    public void setUp() {
        // Picasso.get() needs its provider, which Robolectric does not install from the manifest
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the confirm arrow bounces for as long as the screen lives: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        login("budi");
    }


    private DepositDetailsActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositDetailsActivity.class);
        // An id of 0 adds no extra at all, which is how the missing-id case is built.
        if (id != 0) intent.putExtra("id", id);
        return Robolectric.buildActivity(DepositDetailsActivity.class, intent).setup().get();
    }

    private DepositDetailsActivity show(int id) throws Exception {
        DepositDetailsActivity activity = open(id);
        // Content turns visible only once the deposit has loaded. So show returns a loaded screen,
        // while open returns as soon as setup ends.
        awaitAdvancing(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String toast() {
        // The toast carries its own layout, so its text is read from the toast_text view inside
        // it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // advance lets the work posted by the click run before the caller checks its effect.
        advance();
    }

    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Takes the first item of the primary clip. This throws if nothing was ever copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * A depth-first search for the date picker's CalendarView, since the dialog gives no direct
     * handle on it. It returns null when no such view exists in the tree.
     */
    private static CalendarView findCalendar(View view) {
        if (view instanceof CalendarView) return (CalendarView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarView found = findCalendar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void waitingBankDepositShowsTheTransferPanel() throws Exception {
        DepositDetailsActivity activity = show(1);
        assertEquals("1", text(activity.findViewById(R.id.depositId)));
        assertEquals("Rp 100.123", text(activity.findViewById(R.id.amount)));
        assertEquals("Bank BCA", text(activity.findViewById(R.id.payment)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bankAccount).getVisibility());
        assertEquals("PT Toko Contoh", text(activity.findViewById(R.id.accountName)));
        String help = text(activity.findViewById(R.id.transfer_help));
        // The {DATE} placeholder in the help text must be replaced by a timestamp in the form
        // year-month-day hours:minutes:seconds.
        assertFalse(help.contains("{DATE}"));
        assertTrue(help.matches(".*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // optionsMenu is read from the activity's field, and its first item is the cancel action.
        assertEquals("Batalkan Deposit", activity.optionsMenu.getItem(0).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_layout).getVisibility());

        activity.findViewById(R.id.account).performClick();
        assertEquals("Nomor rekening disalin", toast());
        // The account row copies the bare number, while the amount row copies the amount as
        // displayed, with its currency prefix.
        assertEquals("1234567890", clip(activity));
        activity.findViewById(R.id.paymentAmount).performClick();
        assertEquals("Jumlah transfer disalin", toast());
        assertEquals("Rp 100.123", clip(activity));

        // the server's payment logo replaces the payment name once loaded
        awaitAdvancing(() -> activity.findViewById(R.id.paymentLogo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.paymentName).getVisibility());
    }

    @Test
    public void missingIdAndDepositsLeftToTheWebsite() throws Exception {
        DepositDetailsActivity missing = open(0);
        // Without an id, the toast and finish happen at once, without any server call.
        assertEquals("Deposit tidak ditemukan", toast());
        assertTrue(missing.isFinishing());

        // QRIS cannot be paid here
        DepositDetailsActivity qris = open(4);
        // A QRIS deposit cannot be paid here, so the screen opens the deposit's web page with
        // ACTION_VIEW and finishes. The intent is read from the application's queue.
        awaitAdvancing(qris::isFinishing);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(server.baseUrl() + "akun/deposit/view/4", web.getDataString());

        // on the portal.example domain every deposit goes to the website; the answer is held back
        // until the setting has changed
        DepositDetailsActivity portal;
        // The request for deposit 3 stays unanswered while the monitor is held, and the address
        // changes in that window. The web link is therefore built from the address in place when
        // the answer is handled.
        synchronized (server) {
            portal = open(3);
            advance();
            session.getPreferences().edit().putString("server_url", "http://portal.example/").commit();
        }
        awaitAdvancing(portal::isFinishing);
        web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://portal.example/akun/deposit/view/3", web.getDataString());
        // A deposit sent to the website never has its content made visible.
        assertEquals(View.GONE, portal.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void cancelFromTheMenuGoesToTheBalanceScreen() throws Exception {
        DepositDetailsActivity activity = show(1);
        // performIdentifierAction fires the cancel item as if it were tapped.
        activity.optionsMenu.performIdentifierAction(activity.optionsMenu.getItem(0).getItemId(), 0);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitAdvancing(activity::isFinishing);
        // The server records the cancel, and the screen then moves to DepositActivity.
        assertEquals("cancel", server.depositStatus(1));
        assertEquals(DepositActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directBankConfirmReloadsTheScreen() throws Exception {
        DepositDetailsActivity activity = show(1);
        // Deposit 1 needs no captcha, so a single tap confirms it.
        activity.findViewById(R.id.confirm_button).performClick();
        awaitAdvancing(activity::isFinishing);
        assertEquals("success", server.depositStatus(1));
        // The balance grows by exactly the deposit's amount: 250000 + 100123.
        assertEquals(250000 + 100123, server.balance("budi"));
        // The screen reloads itself by starting a fresh DepositDetailsActivity for the same id.
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositDetailsActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals(1, reload.getIntExtra("id", 0));
    }

    private void captcha(DepositDetailsActivity activity, String code) throws Exception {
        // The previous latest dialog is remembered so the wait accepts only a newly shown dialog
        // with a code field, not one left from an earlier attempt.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.confirm_button).performClick();
        awaitAdvancing(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The captcha image must already be decoded into the dialog before a code is typed.
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.image)).getDrawable());
        // null: the code the server drew on the image
        ((TextView) dialog.findViewById(R.id.code)).setText(code == null ? server.lastCaptchaCode() : code);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void captchaBankWithShortWrongAndRightCode() throws Exception {
        DepositDetailsActivity activity = show(2);
        // A two-character code is rejected on the device with a toast. The button stays enabled,
        // so no lock has started.
        captcha(activity, "12");
        assertEquals("Kode keamanan salah", toast());
        assertTrue(activity.findViewById(R.id.confirm_button).isEnabled());

        // a wrong code: the server refuses, the 30-second lock starts
        captcha(activity, "abcde");
        // A full-length wrong code is sent, and the server refuses it. The button disabling marks
        // the start of the lock, while the deposit stays waiting.
        awaitAdvancing(() -> !activity.findViewById(R.id.confirm_button).isEnabled());
        assertEquals("Konfirmasi pembayaran telah dikirim", toast());
        assertEquals("waiting", server.depositStatus(2));

        // Clearing the stored confirm time lifts the lock, so the new screen can confirm at once.
        session.setLastConfirmPayment(0);
        DepositDetailsActivity again = show(2);
        captcha(again, null);
        awaitAdvancing(again::isFinishing);
        assertEquals("success", server.depositStatus(2));
        // After a right code the screen reloads itself with the same id, 2.
        assertEquals(2, shadowOf(again).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void confirmLockSurvivesARestart() throws Exception {
        // The last confirm was 10 s ago, so 20 s of the 30-second lock remain and the button opens
        // disabled.
        session.setLastConfirmPayment(System.currentTimeMillis() / 1000 - 10);
        DepositDetailsActivity activity = show(1);
        TextView button = activity.findViewById(R.id.confirm_button);
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 more seconds about 18 s remain, and the label shows the countdown as two digits
        // starting with 1.
        assertTrue(text(button).matches("Konfirmasi Pembayaran \\(1\\d\\)"));
        // 21 more seconds makes about 33 s since the confirm, past 30, so the button is enabled
        // again with its plain label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(button.isEnabled());
        assertEquals("Konfirmasi Pembayaran", text(button));
    }

    @Test
    public void complaintFormAndThe120SecondRule() throws Exception {
        DepositDetailsActivity activity = show(1);
        activity.findViewById(R.id.help).performClick();
        advance();
        // help1 picks the first reason, and its text prefills the form's message.
        ShadowDialog.getLatestDialog().findViewById(R.id.help1).performClick();
        advance();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Saya sudah transfer tetapi status belum berubah", text(form.findViewById(R.id.message)));
        // The bank-name field suggests 16 banks.
        assertEquals(16, ((AutoCompleteTextView) form.findViewById(R.id.bankName)).getAdapter().getCount());

        // the date comes from a calendar that ends today
        TextView date = form.findViewById(R.id.date);
        // The date field opens its picker on focus, so the focus listener is called directly.
        date.getOnFocusChangeListener().onFocusChange(date, true);
        advance();
        Dialog picker = ShadowDialog.getLatestDialog();
        CalendarView calendar = findCalendar(picker.getWindow().getDecorView());
        // The calendar's maximum date lies within a minute of now, so future dates cannot be
        // picked.
        assertTrue(Math.abs(calendar.getMaxDate() - System.currentTimeMillis()) < 60000);
        picker.dismiss();

        ((TextView) form.findViewById(R.id.bankName)).setText("BANK BCA");
        ((TextView) form.findViewById(R.id.accountName)).setText("Budi");
        ((TextView) form.findViewById(R.id.accountNumber)).setText("5550001");
        ((TextView) form.findViewById(R.id.amount)).setText("100123");
        // The date is typed directly, since the picker was dismissed without a choice.
        date.setText("02-03-2025");
        form.findViewById(R.id.button).performClick();
        awaitAdvancing(() -> server.lastFeedback() != null);
        // The sent message joins a header with the deposit id, the chosen reason and each form
        // field on its own line.
        assertEquals("Komplain Deposit ID: 1 > Saya sudah transfer tetapi status belum berubah\nBANK: BANK BCA"
                + "\nNAMA: Budi\nNO. REK: 5550001\nJUMLAH: 100123\nTANGGAL: 02-03-2025", server.lastFeedback());
        // The invoice is "DEP" followed by the deposit id padded to six digits, so id 1 gives
        // DEP000001.
        assertEquals("DEP000001", server.lastFeedbackInvoice());
        awaitAdvancing(() -> !form.isShowing());

        // a second complaint within 120 s is refused before the form opens
        activity.findViewById(R.id.help).performClick();
        advance();
        ShadowDialog.getLatestDialog().findViewById(R.id.help2).performClick();
        advance();
        // The second complaint is refused by a toast before any form opens, and the reason chooser
        // is no longer showing.
        assertEquals("Tunggu sebentar sebelum mengirim lagi", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
