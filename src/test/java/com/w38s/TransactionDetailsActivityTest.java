package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;
import com.w38s.data.Transaction;
import com.zenvenix.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;

public class TransactionDetailsActivityTest extends ServerTest {

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        login("budi");
        // the products StartupActivity stores from the "get" request
        session.setProducts(new JSONObject(post("get", "requests[0]=products")).getJSONObject("products").getJSONArray("results"));
    }

    private String post(String endpoint, String body) throws Exception {
        URLConnection c = new URL(server.baseUrl() + "api/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("auth_username=budi&auth_token=" + server.token("budi") + "&" + body).getBytes());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    private TransactionDetailsActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionDetailsActivity.class);
        if (id != 0) intent.putExtra("id", id);
        // the answer waits until the screen is up (setup() idles the looper)
        synchronized (server) {
            return Robolectric.buildActivity(TransactionDetailsActivity.class, intent).setup().get();
        }
    }

    private TransactionDetailsActivity show(int id) throws Exception {
        TransactionDetailsActivity activity = open(id);
        await(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return activity;
    }

    // the confirm arrow bounces for ever, so the looper never idles: run a bounded number of tasks
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String toast() {
        return text(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text));
    }

    private static void menu(TransactionDetailsActivity activity, int index) {
        ((MenuBuilder) activity.menu).performItemAction(activity.menu.getItem(index), 0);
        idle();
    }

    // draws the dialog as the screen would
    private static void draw(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        root.draw(new Canvas(Bitmap.createBitmap(1080, root.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void waitingTransferCopyAndDirectConfirm() throws Exception {
        TransactionDetailsActivity activity = show(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bankAccount).getVisibility());
        assertFalse(text(activity.findViewById(R.id.transfer_help)).contains("{DATE}"));
        click(activity.findViewById(R.id.account));
        assertEquals(activity.getString(R.string.account_number_copied), toast());
        assertEquals(text(activity.findViewById(R.id.account)), clip(activity));

        click(activity.findViewById(R.id.confirm_button));
        await(activity::isFinishing);
        assertEquals("success", server.transactionStatus(1));
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void captchaBankWrongCodeLocksThenRightCodeConfirms() throws Exception {
        TransactionDetailsActivity activity = show(6);
        click(activity.findViewById(R.id.confirm_button));
        await(() -> dialog().findViewById(R.id.code) != null);
        ((TextView) dialog().findViewById(R.id.code)).setText("00000");
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> !activity.findViewById(R.id.confirm_button).isEnabled());
        assertEquals("waiting", server.transactionStatus(6));

        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(31));
        await(() -> activity.findViewById(R.id.confirm_button).isEnabled());
        Dialog wrong = dialog();
        click(activity.findViewById(R.id.confirm_button));
        await(() -> dialog() != wrong && dialog().findViewById(R.id.code) != null);
        ((TextView) dialog().findViewById(R.id.code)).setText(server.lastCaptchaCode());
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(activity::isFinishing);
        assertEquals("success", server.transactionStatus(6));
    }

    @Test
    public void cancelFromTheMenuOpensTheHistoryPage() throws Exception {
        TransactionDetailsActivity activity = show(1);
        menu(activity, 0);
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(activity::isFinishing);
        assertEquals("cancel", server.transactionStatus(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionsActivity.class.getName(), next.getComponent().getClassName());

        activity.arrowView.animate().setListener(null).cancel(); // else setup() never idles
        Activity history = Robolectric.buildActivity(TransactionsActivity.class, next).setup().get();
        assertTrue(history.isFinishing());
        assertEquals(server.baseUrl() + "akun/riwayat-transaksi", shadowOf(history).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingIdAndUnsupportedPaymentLeaveTheScreen() throws Exception {
        Activity missing = open(0);
        assertEquals(missing.getString(R.string.transaction_not_found), toast());
        assertTrue(missing.isFinishing());

        TransactionDetailsActivity qris = open(7);
        await(qris::isFinishing);
        assertEquals(server.baseUrl() + "akun/riwayat-transaksi/view/7", shadowOf(qris).getNextStartedActivity().getDataString());
    }

    @Test
    public void shippedTransactionDeliveryStatusAndProduct() throws Exception {
        TransactionDetailsActivity activity = show(2);
        assertEquals("Budi Santoso", text(activity.findViewById(R.id.shippingReceiver)));
        assertEquals("Jl. Merdeka No. 10 Bandung - Jawa Barat 40111", text(activity.findViewById(R.id.shippingAddress)));

        click(activity.findViewById(R.id.viewStatus));
        WebView webView = dialog().findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "status-pengiriman/trx/2/JNE0012345678", shadowOf(webView).getLastLoadedUrl());

        click(activity.findViewById(R.id.productLayout));
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(20, product.getIntExtra("id", 0));
    }

    @Test
    public void tokenTransactionShowsItsContentRows() throws Exception {
        TransactionDetailsActivity activity = show(5);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).getVisibility());
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(5, adapter.getItemCount());
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 3);
        assertEquals("Token", text(row.itemView.findViewById(R.id.label)));
        assertEquals(activity.transaction.getSerialNumber(), text(row.itemView.findViewById(R.id.value)));
    }

    @Test
    public void ppobPayAndProductChoicesOpenTheirSheets() throws Exception {
        TransactionDetailsActivity bill = show(3);
        TextView pay = bill.findViewById(R.id.productChoicesBtn);
        assertEquals(bill.getString(R.string.pay_amount_btn).replace("{AMOUNT}", bill.ppobProduct.getPriceText()), text(pay));
        assertEquals(View.GONE, bill.findViewById(R.id.footerContent).getVisibility());
        assertTrue(dialog() instanceof com.zenvenix.ui.OrderDialog && dialog().isShowing());

        TransactionDetailsActivity game = show(4);
        assertEquals("PILIH BONUS", text(game.findViewById(R.id.productChoicesBtn)));
        assertTrue(dialog() != null && dialog().isShowing() && !(dialog() instanceof com.zenvenix.ui.OrderDialog));
    }

    private void writeTestimonial(String message) {
        ((TextView) dialog().findViewById(R.id.message)).setText(message);
        click(dialog().findViewById(R.id.send));
    }

    @Test
    public void testimonialReadEditAndWrite() throws Exception {
        TransactionDetailsActivity activity = show(2);
        click(activity.findViewById(R.id.testimonial));
        assertEquals("Barang sampai dengan cepat, mantap!", text(dialog().findViewById(R.id.message)));
        click(dialog().findViewById(R.id.edit));
        writeTestimonial("x");
        assertEquals(activity.getString(R.string.error_testimonial_message),
                ((TextInputLayout) dialog().findViewById(R.id.message).getParent().getParent()).getError().toString());
        writeTestimonial("Mantap, terima kasih");
        await(activity::isFinishing);
        assertEquals("Mantap, terima kasih", server.testimonial(2));

        // older than 48 h: read only
        TransactionDetailsActivity old = show(5);
        click(old.findViewById(R.id.testimonial));
        assertEquals(View.GONE, dialog().findViewById(R.id.edit).getVisibility());

        // a new transaction has none: the form writes one
        int id = new JSONObject(post("order", "voucher_id=1&quantity=1&phone=081234567890&payment=balance"))
                .getJSONObject("results").getInt("id");
        TransactionDetailsActivity fresh = show(id);
        click(fresh.findViewById(R.id.testimonial));
        writeTestimonial("Cepat sekali");
        await(fresh::isFinishing);
        assertEquals("Cepat sekali", server.testimonial(id));
    }

    @Test
    public void helpSendsAtOnceThenThrottlesTheFormAndOpensContactUs() throws Exception {
        TransactionDetailsActivity activity = show(2);
        click(activity.findViewById(R.id.help2));
        click(dialog().findViewById(R.id.help3));
        await(() -> server.lastFeedback() != null);
        assertEquals("Komplain Transaksi ID: 2 > " + activity.getString(R.string.transaction_help3), server.lastFeedback());

        click(activity.findViewById(R.id.help2));
        click(dialog().findViewById(R.id.help1));
        assertEquals(activity.getString(R.string.send_feedback_notice), toast());

        session.setLastFeedback(0);
        click(activity.findViewById(R.id.help2));
        click(dialog().findViewById(R.id.help1));
        Dialog form = dialog();
        ((TextView) form.findViewById(R.id.bankName)).setText("BANK BCA");
        ((TextView) form.findViewById(R.id.accountName)).setText("Budi");
        ((TextView) form.findViewById(R.id.accountNumber)).setText("5550001");
        ((TextView) form.findViewById(R.id.amount)).setText("327000");
        ((TextView) form.findViewById(R.id.date)).setText("02-03-2025");
        click(form.findViewById(R.id.button));
        await(() -> !form.isShowing());
        assertTrue(server.lastFeedback().startsWith("Komplain Transaksi ID: 2 > " + activity.getString(R.string.transaction_help1) + "\nBANK: BANK BCA"));

        click(activity.findViewById(R.id.help2));
        click(dialog().findViewById(R.id.help4));
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(2, ((Transaction) contact.getSerializableExtra("transaction")).getId());
    }

    @Test
    public void shareDrawsThePngAndSendsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        session.getPreferences().edit().putString("print_header", "TOKO LAMA").commit();
        TransactionDetailsActivity activity = show(5);
        menu(activity, 0);
        Dialog form = dialog();
        draw(form);
        assertEquals("TOKO LAMA", text(form.findViewById(R.id.header)));
        ((TextView) form.findViewById(R.id.header)).setText("");
        ((TextView) form.findViewById(R.id.footer)).setText("Terima kasih, Toko Budi");
        ((TextView) form.findViewById(R.id.price)).setText("Rp 99.000");
        click(((AlertDialog) form).getButton(DialogInterface.BUTTON_POSITIVE));
        // a cleared header is forgotten, the footer kept
        assertNull(session.getPreferences().getString("print_header", null));
        assertEquals("Terima kasih, Toko Budi", session.getPreferences().getString("print_footer", ""));

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rp 99.000", request.getStringExtra("harga"));
        Activity share = Robolectric.buildActivity(ShareActivity.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        Intent result = shadowOf(share).getResultIntent();
        File png = new File(share.getCacheDir(), request.getStringExtra("file_name"));
        try (InputStream in = new FileInputStream(png)) {
            assertEquals("\u0089PNG", new String(in.readNBytes(4), "ISO-8859-1"));
        }

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(result.getStringExtra("image_uri")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void printWritesTheReceiptToThePairedPrinter() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Printer58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // the shadow's socket knows no remote device: hand it one that does
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", socket);
        shadowOf(adapter).setEnabled(false);
        TransactionDetailsActivity activity = show(2);

        // Bluetooth off: the enable request, then the print dialog
        menu(activity, 1);
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        idle();
        AlertDialog print = (AlertDialog) dialog();
        draw(print);
        AutoCompleteTextView devices = print.findViewById(R.id.devices);
        assertEquals("Printer58", devices.getAdapter().getItem(0));
        devices.getOnItemClickListener().onItemClick(null, null, 0, 0);
        await(() -> activity.printerSocket != null);
        assertEquals("00:11:22:33:44:55", session.getPreferences().getString("print_device", ""));

        ((TextView) print.findViewById(R.id.footer)).setText("Toko Budi");
        click(print.getButton(DialogInterface.BUTTON_POSITIVE));
        InputStream sink = shadowOf(activity.printerSocket).getOutputStreamSink();
        String printed = new String(sink.readNBytes(sink.available()));
        assertTrue(printed.startsWith("\u001b!\u0000\u001b!0ZENVENIX\n"));
        assertTrue(printed.contains("ALAMAT       : Jl. Merdeka No. 1"));
        assertTrue(printed.contains("TOTAL PEMBAY : Rp 327.000"));
        assertTrue(printed.endsWith("Toko Budi"));

        // searching again keeps a single print dialog
        click(print.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(print, dialog());
        assertTrue(print.isShowing());
    }
}
