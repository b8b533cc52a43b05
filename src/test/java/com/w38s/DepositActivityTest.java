/*
 * Drives DepositActivity under Robolectric against the ServerTest server, covering the balance
 * screen's paged history list, progress bar, shimmer, empty state and bottom navigation. Each test
 * logs a user in, builds the activity, and then hands awaitAdvancing a condition read from the
 * views, because page answers arrive off the main thread. A page is made to fail, then succeed, by
 * swapping the server address in the session preferences between an unreachable one and the
 * server's base URL. setUp pauses the Choreographer before every test, so frames follow the looper
 * clock.
 */
package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvenix.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class DepositActivityTest extends ServerTest {

    @Before
    public void setUp() {
        // the shimmer runs until the first page is in: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
    }


    /**
     * Counts adapter items rather than laid-out children, so rows that are off screen still count.
     * The adapter must already be set, or getAdapter returns null and this throws.
     */
    private static int rows(DepositActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    /**
     * commit writes the preference synchronously, so the change is in place before the next scroll
     * or click triggers a request.
     */
    private void serverDown(boolean down) {
        session.getPreferences().edit().putString("server_url", down ? "http://127.0.0.1:1/" : server.baseUrl()).commit();
    }

    @Test
    public void balanceAndHistoryPagedAsTheListScrolls() throws Exception {
        login("budi");
        ActivityController<DepositActivity> controller = Robolectric.buildActivity(DepositActivity.class).setup();
        DepositActivity activity = controller.get();
        // Ten rows is one full page, so this condition marks the first answer as shown.
        awaitAdvancing(() -> rows(activity) == 10);
        assertEquals("Rp 250.000", ((TextView) activity.findViewById(R.id.accountBalance)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerView).getVisibility());

        // scrolling to the end loads the next page below the progress bar
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A scroll far past the list's height reaches its end and asks for the next page. The
        // progress bar is checked straight away, before that answer arrives.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // The server's own count is the target, and the assertion that follows pins it at eleven,
        // which means one row on the second page.
        awaitAdvancing(() -> rows(activity) == server.historyCount("budi"));
        assertEquals(11, rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        // a rotation keeps the screen with balance and history
        controller.configurationChange(NotificationsActivityTest.landscape(activity));
        // The same instance after configurationChange shows the activity handles the change itself
        // and is not recreated. The balance and row count then show nothing was reset.
        assertEquals(activity, controller.get());
        assertEquals("Rp 250.000", ((TextView) activity.findViewById(R.id.accountBalance)).getText().toString());
        assertEquals(11, rows(activity));

        // the screen the system brings back after its process was ended loads again
        android.os.Bundle state = new android.os.Bundle();
        // Saved state is handed to a new activity, as after process death. That activity loads
        // again from scratch and shows only the first page: ten rows, not the eleven the old one
        // had.
        controller.saveInstanceState(state);
        DepositActivity restored = Robolectric.buildActivity(DepositActivity.class).setup(state).get();
        awaitAdvancing(() -> rows(restored) == 10);

        // balance stays selected; the other items open their screens
        BottomNavigationView navigation = activity.findViewById(R.id.navigation_bottom);
        // The balance item is already checked on this screen, so nothing is started for it.
        assertTrue(navigation.getMenu().findItem(R.id.navb_balance).isChecked());
        // Selecting favorites starts FavoritesActivity, which is read from the shadow's queue of
        // started intents.
        navigation.setSelectedItemId(R.id.navb_favorite);
        assertEquals(FavoritesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedLaterPageIsAskedForAgain() throws Exception {
        login("budi");
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class).setup().get();
        awaitAdvancing(() -> rows(activity) == 10);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The server goes down only after the first page is in, so the failure hits the second
        // page. The error dialog is the signal, and the progress bar must be gone once it shows.
        serverDown(true);
        list.scrollBy(0, 100000);
        awaitAdvancing(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // Dismissing the dialog here makes the later isShowing check depend on a newly shown
        // dialog, not on this one.
        ShadowDialog.getLatestDialog().dismiss();

        // then a page that is no answer comes back: the page is still asked for again
        session.getPreferences().edit().putString("server_url", server.baseUrl() + "maintenance/").commit();
        // A small scroll back before scrolling to the end again gives the list a real change at
        // its end. A second scroll to the end while already there would not move it, and no page
        // would be asked for.
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        awaitAdvancing(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        serverDown(false);
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        // Eleven rows means the page that failed twice is loaded once the server answers again.
        awaitAdvancing(() -> rows(activity) == 11);
    }

    // a pull to refresh while a later page is on its way starts over with page one alone
    @Test
    public void refreshDuringALaterPage() throws Exception {
        login("budi");
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class).setup().get();
        awaitAdvancing(() -> rows(activity) == 10);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // onRefresh is reached through the private mListener field, as a real pull gesture would
        // trigger it. setRefreshing(true) on its own does not notify the listener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The scroll and the refresh both happen while the server's monitor is held. The
        // later-page request is therefore still outstanding when the refresh starts.
        synchronized (server) {   // the server answers once the refresh has started
            list.scrollBy(0, 100000);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        }
        awaitAdvancing(() -> !swipe.isRefreshing() && rows(activity) == 10);
        // The real-time sleep leaves room for the abandoned second-page answer to come back. The
        // always-true wait then gives whatever it posted a chance to run, so the count staying at
        // ten shows that answer was dropped.
        Thread.sleep(300);
        awaitAdvancing(() -> true);
        assertEquals(10, rows(activity));
        // A translation of 0 means the bottom navigation is fully shown and not left slid away by
        // the scroll.
        assertEquals(0, activity.findViewById(R.id.navigation_bottom).getTranslationY(), 0);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void emptyHistoryAndTheRefreshButton() throws Exception {
        // This user has no history rows, so the balance text is the only sign that the answer
        // arrived.
        login("andi");
        DepositActivity empty = Robolectric.buildActivity(DepositActivity.class).setup().get();
        awaitAdvancing(() -> "Rp 5.000".equals(((TextView) empty.findViewById(R.id.accountBalance)).getText().toString()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutInfo).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

        // a first page that fails leaves the refresh button, which loads it again
        login("budi");
        // A different user with the server down makes the very first page fail.
        serverDown(true);
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class).setup().get();
        // layoutInfo holds the refresh button, and it is what the failed first page leaves
        // visible.
        awaitAdvancing(() -> activity.findViewById(R.id.layoutInfo).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().dismiss();
        serverDown(false);
        activity.findViewById(R.id.buttonRefresh).performClick();
        activity.findViewById(R.id.buttonRefresh).performClick();   // a second quick tap loads it once
        ShimmerFrameLayout shimmer = activity.findViewById(R.id.shimmer);
        // The shimmer starts synchronously on the click, before any answer, so it is checked right
        // away.
        assertTrue(shimmer.isShimmerStarted());
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        awaitAdvancing(() -> rows(activity) == 10);
        // After the sleep and extra wait, exactly ten rows shows the double tap did not append a
        // second copy of the page.
        Thread.sleep(300);
        awaitAdvancing(() -> true);
        assertEquals(10, rows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, shimmer.getVisibility());
    }
}
