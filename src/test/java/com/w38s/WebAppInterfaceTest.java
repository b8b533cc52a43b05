/*
 * Calls each method of the web page's JavaScript bridge the way page script would, then checks
 * what the app shows or starts. The setup logs in, starts the main screen, waits for its WebView
 * to appear, and takes the bridge object registered on it. Each test sends its calls through js(),
 * which runs them on a separate "JavaBridge" thread and waits for them to return. The test then
 * reads the dialogs, toasts and queued intents the call left behind. The bridge thread is created
 * fresh for each test and stopped after it, so no thread outlives its test.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.WebAppInterface;
import com.zenvenix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

// the web app's JavaScript bridge, called as the WebView calls it: on its own "JavaBridge" thread
public class WebAppInterfaceTest extends ServerTest {
    private StartupActivity activity;
    private WebAppInterface bridge;
    private HandlerThread javaBridge;

    @Before
    public void openMainScreen() throws Exception {
        login("budi");
        activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        waitFor(() -> webView.getVisibility() == View.VISIBLE);
        // The interface registered under the name "Android" is the same object page script
        // reaches, so tests call exactly what the web app calls.
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
    }

    @After
    public void stopBridge() {
        // Quitting ends the thread's looper, so a thread started in the setup never outlives its
        // test.
        javaBridge.quit();
    }

    /**
     * Runs one bridge call off the main thread and blocks until it returns. The latch fails the
     * test after 10 seconds if the call hangs or never ends. The always-true waitFor is called
     * only for its side effect on the main thread, so the dialogs, toasts and intents the call
     * queued are in place before the caller checks them.
     */
    private void js(Consumer<WebAppInterface> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(javaBridge.getLooper()).post(() -> {
            call.accept(bridge);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        waitFor(() -> true);
    }

    private Intent next() {
        // Takes the oldest started intent off the shadow's queue, so consecutive calls see
        // consecutive screens. It returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void getFavoritesReadsTheTable() throws Exception {
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        // Each pair is a voucher_id and its last_order. The expected result [9,5,2] is not the
        // insertion order 5, 9, 2, so the test pins the order getFavorites applies.
        int[][] rows = {{5, 0}, {9, 0}, {2, 1}};
        for (int[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("voucher_id", row[0]);
            values.put("last_order", row[1]);
            db.insert("favorites", null, values);
        }
        String[] out = new String[1];
        js(b -> out[0] = b.getFavorites());
        assertEquals("[9,5,2]", out[0]);
    }

    @Test
    public void pageOpenersPutTheirExtras() throws Exception {
        js(WebAppInterface::loginPage);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        js(b -> b.orderPage("token_pln", 3, "081234567890", "5123"));
        Intent order = next();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("token_pln", order.getStringExtra("id"));
        assertEquals(3, order.getIntExtra("provider_id", 0));
        assertEquals("081234567890", order.getStringExtra("phone"));
        assertEquals("5123", order.getStringExtra("customer_id"));

        js(b -> b.orderPage("pulsa"));
        // With only a product id given, no provider_id extra is put at all. It is not set to a
        // default value.
        assertFalse(next().hasExtra("provider_id"));

        // Each opener is paired by index with the screen it should start, and every opener passes
        // id 3 so one check covers all four.
        Consumer<WebAppInterface>[] openers = new Consumer[]{
                (Consumer<WebAppInterface>) b -> b.depositDetailsPage(3),
                (Consumer<WebAppInterface>) b -> b.blogSinglePostPage(3),
                (Consumer<WebAppInterface>) b -> b.productDetailsPage(3),
                (Consumer<WebAppInterface>) b -> b.transactionDetailsPage(3)};
        Class<?>[] screens = {DepositDetailsActivity.class, BlogSinglePostActivity.class,
                ProductDetailsActivity.class, TransactionDetailsActivity.class};
        for (int i = 0; i < openers.length; i++) {
            js(openers[i]);
            Intent page = next();
            assertEquals(screens[i].getName(), page.getComponent().getClassName());
            assertEquals(3, page.getIntExtra("id", 0));
        }

        js(WebAppInterface::phoneVerificationPage);
        assertEquals(PhoneVerificationActivity.class.getName(), next().getComponent().getClassName());
        js(WebAppInterface::ktpVerificationPage);
        assertEquals(KtpVerificationActivity.class.getName(), next().getComponent().getClassName());
        js(b -> b.productChoicesPage("Pulsa", "[1, 2, 3]"));
        Intent choices = next();
        assertEquals(ProductChoicesActivity.class.getName(), choices.getComponent().getClassName());
        assertEquals("Pulsa", choices.getStringExtra("title"));
        assertEquals("[1, 2, 3]", choices.getStringExtra("product"));

        // the blog post opens on the shop's website
        BlogSinglePostActivity blog = Robolectric.buildActivity(BlogSinglePostActivity.class,
                new Intent(activity, BlogSinglePostActivity.class).putExtra("id", 3)).setup().get();
        // Given only an id, the blog screen finishes at once and hands off a view intent for the
        // site's blog/3 page.
        assertTrue(blog.isFinishing());
        assertEquals(server.baseUrl() + "blog/3", shadowOf(blog).getNextStartedActivity().getDataString());

        js(b -> b.openURL("https://example.com/promo"));
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/promo", web.getDataString());
    }

    @Test
    public void showAlertBothForms() throws Exception {
        // The two-argument form uses the platform message view android.R.id.message. The typed
        // form below fills the app's own title, message and header views.
        js(b -> b.showAlert("Info", "Saldo bertambah"));
        AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(plain.isShowing());
        assertEquals("Saldo bertambah", text(plain, android.R.id.message));
        plain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !plain.isShowing());

        js(b -> b.showAlert("Berhasil", "Pesanan dibuat", "success"));
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(typed.isShowing());
        assertEquals("Berhasil", text(typed, R.id.title));
        assertEquals("Pesanan dibuat", text(typed, R.id.message));
        // The type "success" sets the header background to the success colour.
        assertEquals(activity.getColor(R.color.success),
                ((android.graphics.drawable.ColorDrawable) typed.findViewById(R.id.header).getBackground()).getColor());
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !typed.isShowing());
    }

    @Test
    public void bottomSheetClosesOrExitsTheApp() throws Exception {
        js(b -> b.showBottomSheetDialog("Syarat", "<p>Isi</p>"));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Syarat", text(sheet, R.id.title));
        sheet.findViewById(R.id.close).performClick();
        waitFor(() -> !sheet.isShowing());
        // Closing the default sheet only dismisses it, so no intent is queued.
        assertEquals(null, next());

        // Passing false makes the sheet non-cancelable, so closing it starts ExitActivity on a
        // cleared task instead of just dismissing.
        js(b -> b.showBottomSheetDialog("Pembaruan", "<p>Wajib</p>", false));
        BottomSheetDialog forced = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        forced.findViewById(R.id.close).performClick();
        Intent exit = next();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ExitActivity exitActivity = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        assertTrue(exitActivity.isFinishing());
    }

    @Test
    public void showToastOfEachType() throws Exception {
        // The types are paired by index with the shape each toast should use. "other" is not a
        // named type, so it checks the default shape.
        String[] types = {"success", "warning", "error", "info", "other"};
        int[] shapes = {R.drawable.success_shape, R.drawable.warning_shape, R.drawable.error_shape,
                R.drawable.info_shape, R.drawable.default_shape};
        for (int i = 0; i < types.length; i++) {
            // The lambda below cannot capture the changing loop index, so the type is copied into
            // an effectively final local first.
            String type = types[i];
            js(b -> b.showToast(type, "pesan " + type));
            Toast toast = ShadowToast.getLatestToast();
            assertEquals("pesan " + type, ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
            assertEquals(shapes[i], shadowOf(toast.getView().findViewById(R.id.toast_type).getBackground()).getCreatedFromResId());
        }
    }
}
