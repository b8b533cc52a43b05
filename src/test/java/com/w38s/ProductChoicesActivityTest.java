/*
 * Exercises the product list screen. The open helper starts it with a title and a JSON array of
 * product ids, then waits for the first rows. The static helpers are also used by other tests:
 * clicking a toolbar menu item, storing product labels in the session, and checking that a buy
 * button opens the order bottom sheet. The tests cover paging with a refused and retried request,
 * opening a row's details, switching images off and on, and filling a field from a contact served
 * by a local content provider.
 */
package com.w38s;

import static com.w38s.FavoritesActivityTest.name;
import static com.w38s.FavoritesActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.zenvenix.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProductChoicesActivityTest extends ServerTest {

    /**
     * Returns as soon as the adapter holds at least one item, not after every page. With twelve
     * ids, only the first ten are loaded at that point.
     */
    static ProductChoicesActivity open(String ids) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductChoicesActivity.class)
                .putExtra("title", "Pulsa").putExtra("product", ids);
        ProductChoicesActivity activity = Robolectric.buildActivity(ProductChoicesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    /**
     * Clicks every visible toolbar item whose title equals the given string resource. The first
     * settle lets the menu be inflated, and the last lets the action's effects apply. If no title
     * matches, nothing is clicked and no error is raised.
     */
    static void clickMenu(Activity activity, int title) {
        settle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        settle(100);
    }

    // the labels StartupActivity saves from the server: the order sheet reads them
    static void loadProducts(ServerTest test) throws Exception {
        // Stores one product whose labels have no customer id label and require a phone number.
        // The keys are unquoted, which org.json's lenient parsing accepts.
        test.session.setProducts(new JSONArray("[{id: pulsa, labels: {customer_id: null, phone_required: true}}]"));
    }

    /**
     * Only the newest dialog is inspected, so the check passes just when the click itself produced
     * a BottomSheetDialog that is showing.
     */
    static void assertOrderSheetShows(View buyButton) {
        buyButton.performClick();
        settle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
    }

    @Test
    public void loadsTwoPagesOpensDetailsAndOrders() throws Exception {
        login("budi");
        loadProducts(this);
        ProductChoicesActivity activity = open("[1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12]");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Twelve ids give ten rows, so the first page holds ten products and the other two come
        // with the next page.
        assertEquals(10, list.getAdapter().getItemCount());
        // a refused later page is asked for again on the next scroll
        session.setToken("expired");
        // With the refused token, scrolling to the end makes the page request fail and an error
        // dialog appear. Dismissing it and restoring the real token lets the second scroll fetch
        // the remaining two.
        FavoritesActivityTest.scrollToEnd(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        session.setToken(server.token("budi"));
        FavoritesActivityTest.scrollToEnd(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // Position 11 is the last of the twelve, which shows the second page was appended after
        // the first.
        assertEquals("XL 25.000", name(list, 11));

        // a row opens its details, with the description the list saved
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        // The click only starts an intent, which Robolectric records; the details activity is then
        // built by hand from that intent.
        Intent details = shadowOf(activity).getNextStartedActivity();
        ProductDetailsActivity detailsActivity = Robolectric.buildActivity(ProductDetailsActivity.class, details).setup().get();
        assertEquals("XL 25.000", ((TextView) detailsActivity.findViewById(R.id.name)).getText().toString());
        assertEquals("Pulsa XL Rp 25.000.", ((TextView) detailsActivity.findViewById(R.id.description)).getText().toString().trim());

        // The order sheet relies on the labels stored by loadProducts at the start of this test.
        assertOrderSheetShows(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy));
    }

    @Test
    public void hidesAndShowsImages() throws Exception {
        login("budi");
        ProductChoicesActivity activity = open("[1, 2]");
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        clickMenu(activity, R.string.hide_images);
        // Hiding images turns the two-column grid into one column and hides each row's image view;
        // showing them restores both.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility());

        clickMenu(activity, R.string.show_images);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).getVisibility());
    }

    // the phone numbers of the contacts content provider: contact 7 has one
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a one-column cursor of phone numbers. The first selection argument is taken as
         * the contact id, so only id 7 yields a row and any other id gives an empty cursor. args
         * must hold at least one element.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (args[0].equals("7")) cursor.addRow(new Object[]{"+62 812-3456-7890"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactPickerWritesThePickedNumber() throws Exception {
        login("budi");
        ProductChoicesActivity activity = open("[1]");
        TextInputEditText input = new TextInputEditText(activity);
        activity.setTargetInput(input);

        // without the permission it is asked for first
        activity.requestContactPermission();
        // Without the permission, the call only requests READ_CONTACTS and no picker is started
        // yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the activity's lookups for the
        // picked contact reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity.requestContactPermission();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Hands back contact 7's uri as the picked result; the activity then reads that contact's
        // number through the provider.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The stored +62 812-3456-7890 arrives as 081234567890: the separators are dropped and the
        // 62 prefix is replaced by a leading 0.
        assertEquals("081234567890", input.getText().toString());
    }
}
