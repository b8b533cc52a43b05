/*
 * Drives OrderDialog's order flow and its ChoiceDialog against the test server. loadCatalog and
 * post fetch the product labels and payment methods from the API's get endpoint, and buy opens
 * ProductChoicesActivity and taps a voucher's buy button. The small helpers always read the latest
 * dialog, because each step of the flow shows a new sheet. The order tests walk through quantity,
 * saved address, courier, payment picking and buying, the customer-id and phone fields, and an
 * order the server refuses. ChoiceDialog is shown on a bare themed Host activity to test a submit
 * that succeeds, one that fails, and a pending answer that is asked for again.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.data.AppSession;
import com.w38s.utils.DatabaseHelper;
import com.zenvenix.R;
import com.zenvenix.ui.OrderDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

public class OrderDialogTest extends ServerTest {

    // what StartupActivity saves from the server's "get": the products' labels and the payments
    static void loadCatalog(AppSession session) throws Exception {
        // Asks for both lists in one request using indexed request keys, then stores each results
        // array in the session.
        JSONObject json = post(session, "requests[0]=products&requests[1]=payments");
        session.setProducts(json.getJSONObject("products").getJSONArray("results"));
        session.setPayments(json.getJSONObject("payments").getJSONArray("results"));
    }

    /**
     * Posts the form body to the session's get URL with the session's username and token appended.
     * Only the token is URL-encoded. The \A delimiter matches only at the start of input, so
     * next() returns the whole reply at once.
     */
    static JSONObject post(AppSession session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(session.getApiUrl("get")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write((body + "&auth_username=" + session.getUsername() + "&auth_token="
                    + URLEncoder.encode(session.getToken(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    // the voucher list of ProductChoicesActivity, opened on the given voucher ids; its first buy button tapped
    static ProductChoicesActivity buy(String ids) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductChoicesActivity.class)
                .putExtra("title", "Produk").putExtra("product", ids);
        ProductChoicesActivity activity = Robolectric.buildActivity(ProductChoicesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        buyAgain(activity);
        return activity;
    }

    /**
     * Taps the first row's buy button, then idles the main looper so the sheet it opens is showing
     * before the caller reads it.
     */
    static void buyAgain(Activity activity) {
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures the list at exactly 1080 pixels wide and at most 4000 high, then lays it out.
     * Without this layout pass, findViewHolderForAdapterPosition returns null for rows that have
     * no view yet.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog sheet() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The error and hint belong to the TextInputLayout two parents above the edit text.
     */
    static TextInputLayout layoutOf(Dialog dialog, int id) {
        return (TextInputLayout) dialog.findViewById(id).getParent().getParent();
    }

    static Intent startedFrom(Activity activity) throws InterruptedException {
        // The one-element array keeps the intent the lambda consumed. getNextStartedActivity
        // removes it, so calling it again after the wait would give the next intent or null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void shippedVoucherWithQuantityCourierAndBankPayment() throws Exception {
        login("budi");
        loadCatalog(session);
        // The address is written straight into the app's shipping_address table, so the order flow
        // finds it as a saved address.
        ContentValues address = new ContentValues();
        address.put("name", "Rina");
        address.put("phone", "081311112222");
        address.put("province_id", 4);
        address.put("province", "Jawa Timur");
        address.put("city_id", 9);
        address.put("city", "Surabaya");
        address.put("postal_code", "60111");
        address.put("address", "Jl. Pemuda 5");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("shipping_address", null, address);
        // Counting transactions first proves that exactly one is created.
        int before = server.transactionCount();

        ProductChoicesActivity activity = buy("[20]");   // Power Bank, 1 to 3 a order

        // quantity: the bounds are inclusive, the helper text is the error
        ((TextInputEditText) sheet().findViewById(R.id.quantity)).setText("4");
        // With 4, one above the maximum of 3, next stays on this sheet and shows the range as the
        // error. With 3, the bound itself, next goes on.
        click(sheet(), R.id.next);
        assertEquals("Minimal 1, maksimal 3", layoutOf(sheet(), R.id.quantity).getError().toString());
        ((TextInputEditText) sheet().findViewById(R.id.quantity)).setText("3");
        click(sheet(), R.id.next);

        // the saved address, then the couriers the server prices for it
        View addressRow = row(sheet().findViewById(R.id.recyclerView), 0);
        // The row joins the street, city, province and postal code with commas.
        assertEquals("Jl. Pemuda 5, Surabaya, Jawa Timur 60111", ((TextView) addressRow.findViewById(R.id.shippingAddress)).getText().toString());
        // Tapping the address starts a courier price request; the wait holds until the sheet's
        // list shows three couriers.
        addressRow.performClick();
        waitFor(() -> sheet().findViewById(R.id.recyclerView) != null
                && ((RecyclerView) sheet().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3);
        View courier = row(sheet().findViewById(R.id.recyclerView), 0);
        assertEquals("JNE REG", ((TextView) courier.findViewById(R.id.name)).getText().toString());
        courier.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the details sheet
        Dialog details = sheet();
        // Three units at 150.000 each give the price line "150.000 x 3 = 450.000". The phone
        // layout is hidden for this product, and the payment starts as the account balance.
        assertEquals("Power Bank 10000mAh", text(details, R.id.voucher));
        assertEquals("Kategori", text(details, R.id.labelProviderName));
        assertEquals("Rina", text(details, R.id.shippingReceiver));
        assertEquals("2-3 hari", text(details, R.id.etd));
        assertEquals("Rp 150.000 x 3 = Rp 450.000", text(details, R.id.price));
        assertEquals(View.GONE, details.findViewById(R.id.layoutPhone).getVisibility());
        assertEquals("Saldo Akun", text(details, R.id.selectedPaymentName));
        assertEquals("Beli", text(details, R.id.buttonBuy));

        // the payment picker: OVO is disabled and greyed, Bank BCA is picked
        click(details, R.id.selectedPaymentLayout);
        RecyclerView payments = sheet().findViewById(R.id.recyclerView);
        // row() lays the list out again on each call, so row 4 is bound before it is read.
        View ovo = row(payments, 4);
        assertFalse(ovo.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.gray), ((TextView) ovo.findViewById(R.id.name)).getCurrentTextColor());
        // Picking row 1 updates the payment name on the details sheet still held in details.
        row(payments, 1).performClick();
        assertEquals("Bank BCA", text(details, R.id.selectedPaymentName));

        // Buying with a bank payment creates one transaction left waiting. Its details screen
        // opens with the transaction id, and the voucher list finishes.
        click(details, R.id.buttonBuy);
        Intent next = startedFrom(activity);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before + 1, server.transactionCount());
        assertEquals("waiting", server.transactionStatus(next.getIntExtra("id", 0)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerIdAndPhoneThenOrderFromBalance() throws Exception {
        login("budi");
        loadCatalog(session);
        // The permission is granted up front so that tapping the end icon goes straight to the
        // picker intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        ProductChoicesActivity activity = buy("[14]");   // Token PLN 50.000: meter number and phone

        Dialog form = sheet();
        TextInputLayout customerId = layoutOf(form, R.id.customerId);
        assertEquals("ID Pelanggan / No. Meter", customerId.getHint().toString());
        // Each click on next reports only the first missing field: the customer id first, then the
        // phone once the id is filled.
        click(form, R.id.next);
        assertEquals("ID Pelanggan / No. Meter harus diisi", customerId.getError().toString());
        ((TextInputEditText) form.findViewById(R.id.customerId)).setText("14123456789");
        click(form, R.id.next);
        assertEquals("Nomor HP harus diisi", layoutOf(form, R.id.phoneNumber).getError().toString());

        // the end icon goes to the caller's listener: the contact picker
        layoutOf(form, R.id.phoneNumber).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());

        ((TextInputEditText) form.findViewById(R.id.phoneNumber)).setText("+62 812-3456-7890");
        click(form, R.id.next);
        Dialog details = sheet();
        assertEquals("PLN", text(details, R.id.productName));
        assertEquals("081234567890", text(details, R.id.phoneNumber));
        assertEquals("14123456789", text(details, R.id.customerId));
        // The balance later drops by exactly this price: 250000 - 50500 = 199500.
        assertEquals("Rp 50.500", text(details, R.id.price));

        click(details, R.id.buttonBuy);
        Intent next = startedFrom(activity);
        assertEquals("success", server.transactionStatus(next.getIntExtra("id", 0)));
        assertEquals(250000 - 50500, server.balance("budi"));
        // A successful order stores the normalised number under last_phone in the preferences.
        assertEquals("081234567890", session.getPreferences().getString("last_phone", null));
    }

    @Test
    public void refusedOrderShowsServerMessageAndKeepsTypedPhone() throws Exception {
        login("andi");   // balance 5000
        loadCatalog(session);
        int before = server.transactionCount();

        ProductChoicesActivity activity = buy("[2]");   // Telkomsel 10.000: phone only
        assertEquals(View.GONE, layoutOf(sheet(), R.id.customerId).getVisibility());
        TextInputEditText phone = sheet().findViewById(R.id.phoneNumber);
        phone.setText("085711112222");
        // The keyboard's done action moves on to the details sheet, just as the next button does.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog details = sheet();
        assertEquals(View.GONE, details.findViewById(R.id.layoutCustomerId).getVisibility());
        click(details, R.id.buttonBuy);

        // The refusal opens a message dialog with a header. No transaction is created and no
        // screen starts.
        waitFor(() -> sheet().findViewById(R.id.header) != null);
        assertEquals("Saldo kamu tidak mencukupi", text(sheet(), R.id.message));
        assertEquals(before, server.transactionCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the next order starts from the number typed before
        sheet().dismiss();
        // The number typed for the refused order fills the phone field of the next sheet.
        buyAgain(activity);
        assertEquals("085711112222", ((TextView) sheet().findViewById(R.id.phoneNumber)).getText().toString());
    }

    // the product choices of budi's transaction 4, as the transaction screen gets them
    OrderDialog.ChoiceDialog choices(Activity host) throws Exception {
        login("budi");
        // Asks for transaction 4's details with product choice support turned on. The dialog is
        // built on the product_choices object, shown, and the looper idled so its views exist.
        JSONObject json = post(session, "requests[transaction_details][id]=4&requests[transaction_details][product_choices_support]=1");
        OrderDialog.ChoiceDialog choice = new OrderDialog.ChoiceDialog(host, 4, json.getJSONObject("transaction_details")
                .getJSONObject("results").getJSONObject("product_choices")).buildAndShow();
        shadowOf(Looper.getMainLooper()).idle();
        return choice;
    }

    static AppCompatActivity host() {
        // Host only sets the app theme before onCreate, which gives the dialogs a themed window
        // without any app screen's own logic.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(android.os.Bundle state) {
            // The theme must be set before super.onCreate, or the AppCompat window is built
            // without it.
            setTheme(R.style.AppTheme);
            super.onCreate(state);
        }
    }

    @Test
    public void choiceSubmittedOpensTheNewTransaction() throws Exception {
        AppCompatActivity host = host();
        OrderDialog.ChoiceDialog choice = choices(host);
        assertEquals("PILIH BONUS", choice.getButtonLabel());
        Dialog dialog = sheet();
        assertEquals("Pilih bonus", text(dialog, R.id.title));
        assertEquals("Pilih satu bonus untuk transaksi ini.", text(dialog, R.id.message));

        // Submitting with nothing selected only shows a toast asking for a choice.
        click(dialog, R.id.sButton1);
        assertEquals("Silakan pilih item terlebih dahulu!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());

        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        row(list, 1).performClick();
        row(list, 0).performClick();   // single selection: the second tap moves it
        // Only the selected row shows its body, so after moving the selection, row 1's body is
        // hidden and row 0's is visible.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.body).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.body).getVisibility());

        // The new transaction's id is expected to be the old count plus one, for example 5
        // transactions give id 6.
        int before = server.transactionCount();
        click(dialog, R.id.sButton1);
        Intent next = startedFrom(host);
        assertEquals(TransactionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before + 1, next.getIntExtra("id", 0));
        assertEquals("success", server.transactionStatus(before + 1));
        assertFalse(dialog.isShowing());
    }

    // the transaction screen hides the progress when it pauses; a choice that then fails is told
    @Test
    public void choiceFailingAfterTheProgressWasHidden() throws Exception {
        AppCompatActivity host = host();
        OrderDialog.ChoiceDialog choice = choices(host);
        Dialog dialog = sheet();
        row(dialog.findViewById(R.id.recyclerView), 0).performClick();
        // With the server stopped, the submit request fails. The progress is hidden before the
        // reply arrives, and the error toast must still appear.
        server.stop();
        dialog.findViewById(R.id.sButton1).performClick();
        choice.hideProgress();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.getString(R.string.error_connecting), ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());
    }

    @Test
    public void choiceNotReadyIsPolledEveryFiveSeconds() throws Exception {
        AppCompatActivity host = host();
        OrderDialog.ChoiceDialog choice = choices(host);
        Dialog dialog = sheet();
        row(dialog.findViewById(R.id.recyclerView), 1).performClick();   // the draw: pending at first
        click(dialog, R.id.sButton1);

        // the first answer has no message yet: the progress stays and the request is due again in 5 s
        waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 4000);
        assertTrue(choice.isProgressShowing());
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());

        // Advancing the paused main looper by 5 s runs the retry. Its answer carries the message,
        // which shows as a toast, and the dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Selamat, kamu mendapat 1 tiket undian!", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_text)).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
