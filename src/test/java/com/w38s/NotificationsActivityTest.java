/*
 * Exercises NotificationsActivity, a three-tab ViewPager2 screen listing all, unread and read
 * notifications of the logged-in user from the test server. Helpers find each tab's fragment by
 * its adapter tag, take its RecyclerView and rows, and read the bold title style that marks an
 * unread row. The tests check the tab labels, rotation and recreation, paging on scroll, the
 * detail dialog that marks a row read, pull-to-refresh, the empty state, the mark-all and delete
 * menu actions that restart the screen, and a refused session. The counts follow the server
 * fixture: 10 rows on the first page, 7 unread, 6 read, 13 in all.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class NotificationsActivityTest extends ServerTest {

    /**
     * ViewPager2 attaches the first tab's fragment after setup returns, so the wait ensures tab 0
     * has a view before any test reads it.
     */
    private NotificationsActivity open(Intent intent) throws Exception {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        waitFor(() -> view(activity, 0) != null);
        return activity;
    }

    /**
     * Logging in first makes the activity's requests use that account's session.
     */
    private NotificationsActivity open(String user) throws Exception {
        login(user);
        return open(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
    }

    // the root view of tab position's fragment (FragmentStateAdapter tags it "f" + position)
    private static View view(NotificationsActivity activity, int position) {
        // A tab not yet created has no fragment, and a fragment whose view is not built returns
        // null. Both cases give null, which the waits poll on.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        return fragment == null ? null : fragment.getView();
    }

    /**
     * The page switches without smooth scrolling, so it changes at once. The fragment of a page
     * not yet visited may not exist yet, hence the wait.
     */
    private static NotificationsActivity showTab(NotificationsActivity activity, int position) throws Exception {
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        waitFor(() -> view(activity, position) != null);
        return activity;
    }

    private static RecyclerView list(NotificationsActivity activity, int position) {
        return view(activity, position).findViewById(R.id.recyclerView);
    }

    /**
     * Both the adapter count and the laid-out children must match, because rows are read by child
     * index and an item the adapter holds may not be bound to a child yet.
     */
    private static void waitForRows(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    private static TextView title(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.title);
    }

    /**
     * A null typeface counts as not bold. Otherwise only the BOLD bit of the style decides, so
     * BOLD_ITALIC also counts as bold.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Reads the text of the custom toast view, or gives null when no toast has been shown.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowAllUnreadAndReadNotifications() throws Exception {
        NotificationsActivity activity = open("budi");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] names = {"Semua", "Belum dibaca", "Sudah dibaca"};
        for (int i = 0; i < 3; i++) {
            // Child 1 of a tab's view is its label text, and every tab label is expected to be
            // bold.
            TextView text = (TextView) ((ViewGroup) tabs.getTabAt(i).view).getChildAt(1);
            assertEquals(names[i], text.getText().toString());
            assertTrue(bold(text));
        }
        RecyclerView all = list(activity, 0);
        waitForRows(all, 10);
        // On the first page, row 0 is unread and bold while row 9 is read and plain.
        assertEquals("Verifikasi akun", title(all, 0).getText().toString());
        assertTrue(bold(title(all, 0)));
        assertFalse(bold(title(all, 9)));

        RecyclerView unread = list(showTab(activity, 1), 1);
        waitForRows(unread, 7);
        for (int i = 0; i < 7; i++) assertTrue(bold(title(unread, i)));
        RecyclerView read = list(showTab(activity, 2), 2);
        waitForRows(read, 6);
        for (int i = 0; i < 6; i++) assertFalse(bold(title(read, i)));
        // layoutInfo is the empty-state view, and it stays hidden while the read tab has rows.
        assertEquals(View.GONE, view(activity, 2).findViewById(R.id.layoutInfo).getVisibility());
    }

    /**
     * Copies the current configuration so that only the orientation differs, as it would after a
     * real rotation.
     */
    static Configuration landscape(Activity activity) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return config;
    }

    // a rotation keeps the screen; brought back after its process ended, each tab keeps its
    // notifications; the up arrow leaves it
    @Test
    public void rotationKeepsTheTabsAndTheUpArrowLeaves() throws Exception {
        login("budi");
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity activity = controller.get();
        waitFor(() -> view(activity, 0) != null);
        waitForRows(list(activity, 0), 10);
        // The same activity instance comes back after the change, so the screen handles rotation
        // without being rebuilt, and its tabs and loaded rows stay.
        controller.configurationChange(landscape(activity));
        assertEquals(activity, controller.get());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertEquals(10, list(activity, 0).getAdapter().getItemCount());

        // recreate() passes the saved state to a new instance. Tab 1 there must still list its
        // seven bold rows.
        NotificationsActivity restored = showTab(controller.recreate().get(), 1);
        waitForRows(list(restored, 1), 7);
        for (int i = 0; i < 7; i++) assertTrue(bold(title(list(restored, 1), i)));

        // android.R.id.home is the item id of the up arrow in the action bar.
        shadowOf(restored).clickMenuItem(android.R.id.home);
        assertTrue(restored.isFinishing());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPage() throws Exception {
        NotificationsActivity activity = open("budi");
        RecyclerView all = list(activity, 0);
        waitForRows(all, 10);
        NestedScrollView scroll = view(activity, 0).findViewById(R.id.nestedScrollView);
        // a refused page is asked for again on the next scroll
        session.setToken("expired");
        // Scrolls to the bottom edge. The largest offset is content height minus viewport height,
        // for example 2000 - 800 = 1200.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        session.setToken(server.token("budi"));
        // Scrolling back to the top first makes the second bottom scroll a real change in
        // position, so the scroll handling runs again.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // With the valid token restored, the next page adds 3 rows to the first 10, and the
        // progress bar is hidden once they arrive.
        waitForRows(all, 13);
        assertEquals("Selamat datang", title(all, 12).getText().toString());
        assertEquals(View.GONE, view(activity, 0).findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void tappingAnUnreadRowShowsItMarksItReadAndOpensItsLink() throws Exception {
        NotificationsActivity activity = open("budi");
        RecyclerView all = list(activity, 0);
        waitForRows(all, 10);
        // Row 3 is unread. Tapping it opens the detail dialog and marks the notification read on
        // the server, so the unread count drops from 7 to 6 and the title loses its bold.
        all.getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Promo game", dialogText(R.id.title));
        assertEquals("Diamond murah hari ini.", dialogText(R.id.message));
        // The dialog's subtitle repeats the date shown on the tapped row.
        assertEquals(((TextView) all.getChildAt(3).findViewById(R.id.date)).getText().toString(), dialogText(R.id.subtitle));
        assertNotNull(((ImageView) dialog.findViewById(R.id.icon)).getDrawable());
        waitFor(() -> server.unreadNotifications("budi") == 6 && !bold(title(all, 3)));

        // The negative button opens the link. The VIEW intent is recorded on the application's
        // shadow, so it is read from there rather than from the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/promo", view.getDataString());

        // a plain message has no link: its open button opens nothing
        all.getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Verifikasi akun", dialogText(R.id.title));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tappingAReadRowLeavesTheServerAlone() throws Exception {
        NotificationsActivity activity = open("budi");
        RecyclerView all = list(activity, 0);
        waitForRows(all, 10);
        // Row 9 is already read, so closing its dialog with the positive button must leave the
        // server's unread count at 7.
        all.getChildAt(9).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Pesanan dikirim", dialogText(R.id.title));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sleep gives any request started by the click time to reach the server before the
        // count is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(7, server.unreadNotifications("budi"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        NotificationsActivity activity = showTab(open("budi"), 1);
        RecyclerView unread = list(activity, 1);
        waitForRows(unread, 7);
        // Reading the first unread row marks it read on the server, but the list keeps it, now
        // plain, until a reload.
        unread.getChildAt(0).performClick();
        waitFor(() -> server.unreadNotifications("budi") == 6 && !bold(title(unread, 0)));

        SwipeRefreshLayout swipe = view(activity, 1).findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private mListener field, and a test cannot
        // drag the view. Reflection therefore calls onRefresh directly, after setRefreshing(true)
        // sets the state a drag would have set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The reload lists six rows and ends the refreshing state. The row that was read is gone,
        // so a different title is now first.
        waitForRows(unread, 6);
        assertFalse(swipe.isRefreshing());
        assertEquals("Menunggu pembayaran", title(unread, 0).getText().toString());
    }

    @Test
    public void noNotificationsShowsTheEmptyState() throws Exception {
        // This account has no notifications, so the empty-state layout shows, the progress layout
        // is hidden and the adapter is empty.
        NotificationsActivity activity = open("andi");
        View info = view(activity, 0).findViewById(R.id.layoutInfo);
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, 0).findViewById(R.id.progressLayout).getVisibility());
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void markAllAsReadRestartsWithEveryRowRead() throws Exception {
        NotificationsActivity activity = open("budi");
        // Mark-all shows a toast, clears the server's unread count, and restarts the screen by
        // finishing it and starting a new NotificationsActivity.
        shadowOf(activity).clickMenuItem(R.id.mark_as_read);
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.all_notifications_mark_as_read), toast());
        assertEquals(0, server.unreadNotifications("budi"));

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), restart.getComponent().getClassName());
        // After mark-all, the restarted screen's unread tab is empty, so its info layout shows.
        NotificationsActivity again = showTab(open(restart), 1);
        waitFor(() -> view(again, 1).findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deleteRemovesReadOrAllNotificationsAndRestarts() throws Exception {
        NotificationsActivity activity = open("budi");
        shadowOf(activity).clickMenuItem(R.id.delete_all);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.type)).check(R.id.already_read);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.all_notifications_deleted), toast());
        NotificationsActivity again = open(shadowOf(activity).getNextStartedActivity());
        RecyclerView all = list(again, 0);
        waitForRows(all, 7);
        for (int i = 0; i < 7; i++) assertTrue(bold(title(all, i)));

        // With the dialog's default choice, the second delete removes everything. The unread count
        // falls to 0 and the reopened list shows the empty state.
        shadowOf(again).clickMenuItem(R.id.delete_all);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.isFinishing());
        assertEquals(0, server.unreadNotifications("budi"));
        NotificationsActivity last = open(shadowOf(again).getNextStartedActivity());
        waitFor(() -> view(last, 0).findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refusedSessionShowsTheServerMessageAndDoesNotRestart() throws Exception {
        // Sets a username and a token the server refuses, without going through login.
        session.setUsername("budi");
        session.setToken("wrong");
        NotificationsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NotificationsActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Sesi login tidak valid, silakan login kembali", dialogText(R.id.message));
        // Clearing the recorded dialogs makes the next wait match only a dialog opened by the menu
        // action.
        ShadowDialog.reset();

        shadowOf(activity).clickMenuItem(R.id.mark_as_read);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        assertEquals("Sesi login tidak valid, silakan login kembali", dialogText(R.id.message));
        // After the refused mark-all request, the screen does not restart and the server's unread
        // count stays at 7.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(7, server.unreadNotifications("budi"));
    }
}
