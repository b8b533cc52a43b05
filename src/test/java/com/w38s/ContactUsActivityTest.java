/*
 * Drives ContactUsActivity against the ServerTest server. open logs in a user and starts the
 * screen with a Transaction extra, and send types a message, clicks send and drains the main
 * looper. The first test checks the shown fields and that a one-character message gets a field
 * error and reaches no server. It also checks that a valid message is posted with the transaction
 * id prefixed and closes the screen, and that an immediate second message gets a notice toast
 * instead. The second test checks that the screen closes without an extra.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;
import com.w38s.data.Transaction;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ContactUsActivityTest extends ServerTest {

    private ContactUsActivity open() {
        // Robolectric installs no manifest providers, so Picasso's provider is set up before the
        // screen loads the transaction image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        login("budi");
        Transaction transaction = new Transaction();
        transaction.setId(2);
        transaction.setImage(server.baseUrl() + "assets/barang.png");
        transaction.setProductName("Barang");
        transaction.setProviderName("Aksesoris HP");
        transaction.setVoucherName("Power Bank 10000mAh");
        transaction.setStatus("Sukses");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class).putExtra("transaction", transaction);
        return Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
    }

    private static void send(ContactUsActivity activity, String message) {
        ((TextView) activity.findViewById(R.id.message)).setText(message);
        activity.findViewById(R.id.send).performClick();
        // Idling the looper runs the work posted by the click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTransactionAndSendsAMessageAboutIt() throws Exception {
        ContactUsActivity activity = open();
        assertEquals("Power Bank 10000mAh", ((TextView) activity.findViewById(R.id.voucher)).getText().toString());
        assertEquals("Barang / Aksesoris HP", ((TextView) activity.findViewById(R.id.provider)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.transactionId)).getText().toString().endsWith(": 2"));

        send(activity, "x");
        assertEquals(activity.getString(R.string.error_contact_message),
                ((TextInputLayout) activity.findViewById(R.id.message).getParent().getParent()).getError().toString());
        // A null last feedback proves the rejected message never reached the server.
        assertNull(server.lastFeedback());

        send(activity, "Barangnya belum sampai");
        // The send completes asynchronously, so the test polls until the screen starts finishing.
        waitFor(activity::isFinishing);
        // The server receives the message prefixed with the transaction id, and invoice "0".
        assertEquals("Transaksi ID: 2 > Barangnya belum sampai", server.lastFeedback());
        assertEquals("0", server.lastFeedbackInvoice());

        // within two minutes the next message waits
        ContactUsActivity again = open();
        send(again, "Tolong dicek");
        assertEquals(again.getString(R.string.send_feedback_notice),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        // The screen stays open after the notice, so the user can send later.
        assertFalse(again.isFinishing());
    }

    @Test
    public void withoutATransactionItCloses() {
        // Built without an intent, so there is no transaction extra and setup ends with the
        // activity finishing.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
