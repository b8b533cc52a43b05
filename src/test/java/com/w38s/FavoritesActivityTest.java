/*
 * Tests FavoritesActivity, which lists favorite vouchers kept in the local favorites table, loads
 * their details from the server a page at a time, and supports swipe-to-delete with undo and
 * delete-all. Static helpers seed the table, drive the main looper's clock with settle, scroll to
 * the end, read row names, perform a swipe and read the stored favorites back through
 * WebAppInterface. Other tests use these helpers too. The stored list is read newest first, so
 * seeding ids 1 to 12 reads back as 12 down to 1.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.WebAppInterface;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class FavoritesActivityTest extends ServerTest {

    static void addFavorites(int from, int to) {
        // Each row carries only a voucher_id, and rows are inserted in ascending id order, so the
        // highest id counts as the newest.
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int id = from; id <= to; id++) {
            ContentValues values = new ContentValues();
            values.put("voucher_id", id);
            db.insert("favorites", null, values);
        }
        db.close();
    }

    // runs the main looper for a while of its own clock: layout passes and animations
    static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void scrollToEnd(Activity activity) {
        NestedScrollView view = activity.findViewById(R.id.nestedScrollView);
        // Settling first lets layout measure the list. Scrolling to the top before the end makes a
        // real change, so the scroll is seen even when the view is already at its end.
        settle(100);
        view.scrollTo(0, 0);
        view.scrollTo(0, 100000);
        settle(100);
    }

    static String name(RecyclerView list, int position) {
        settle(100);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // settle gives layout a chance first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    static FavoritesActivity open() throws InterruptedException {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Either rows or the empty view shows that the first answer has been handled.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void notLoggedInGoesToLogin() {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // Without a login the screen finishes at once and starts LoginActivity.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsPagesAndRetriesAFailedOne() throws Exception {
        login("budi");
        addFavorites(1, 12);
        FavoritesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Twelve favorites fill one ten-row page, which leaves two for the second page.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("XL 25.000", name(list, 0));   // the newest favorite first

        // the second page fails: the server is out of reach
        String url = server.baseUrl();
        // The server address is switched to one out of reach, so only the second page fails.
        session.getPreferences().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        scrollToEnd(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        session.getPreferences().edit().putString("server_url", url).commit();
        // and then the session is refused: the page is still asked for again
        session.setToken("expired");
        scrollToEnd(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        session.setToken(server.token("budi"));
        scrollToEnd(activity);
        // Twelve rows means the two remaining favorites arrived once both the address and the
        // token were restored.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Telkomsel 5.000", name(list, 11));
    }

    // a scroll to the end while the first page is on its way asks for nothing more, and keeps it
    @Test
    @Config(qualifiers = "land")
    public void scrollDuringTheFirstPageKeepsItsFavorites() throws Exception {
        login("budi");
        addFavorites(1, 12);
        FavoritesActivity activity;
        synchronized (server) {   // the server answers once the scroll is done
            activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
            scrollToEnd(activity);
        }
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The sleep leaves room for any second request to be answered. The count staying at ten,
        // with all twelve ids still stored, shows the early scroll asked for nothing more and
        // removed nothing.
        Thread.sleep(300);
        settle(100);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("[12,11,10,9,8,7,6,5,4,3,2,1]", favorites(activity));
    }

    static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px inside the row's right edge, at its vertical middle.
        float x = row.getRight() - 10, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each go a tenth of the list's width further left, and the final up
        // ends one full width from the start at 220 ms. This makes a complete left swipe, and the
        // 1 s settle lets its animation finish.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - list.getWidth(), y, 0));
        settle(1000);
    }

    static String favorites(Activity activity) {
        return new WebAppInterface(activity).getFavorites();
    }

    @Test
    public void swipeAwayWithAndWithoutUndo() throws Exception {
        login("budi");
        addFavorites(1, 2);
        FavoritesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        settle(100);

        swipe(list, 0);
        // The swiped row leaves the list at once, and the snackbar's undo action puts it back.
        assertEquals(1, list.getAdapter().getItemCount());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // After undo the stored favorites still hold both ids, newest first.
        assertEquals("[2,1]", favorites(activity));

        swipe(list, 0);
        settle(5000);   // the snackbar goes by itself
        assertEquals(1, list.getAdapter().getItemCount());
        // Once the snackbar has gone by itself, the removal reaches storage.
        assertEquals("[1]", favorites(activity));
    }

    @Test
    public void deleteAllAfterConfirmingShowsTheEmptyList() throws Exception {
        login("budi");
        addFavorites(3, 4);
        FavoritesActivity activity = open();
        // The menu is clicked through the helper shared with ProductChoicesActivityTest.
        ProductChoicesActivityTest.clickMenu(activity, R.string.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("[]", favorites(activity));

        // Delete-all starts the screen again through a new intent, and a screen built from that
        // intent shows the empty view.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(FavoritesActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // the bottom navigation leads to the other screens
        activity.findViewById(R.id.navb_balance).performClick();
        assertEquals(DepositActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
