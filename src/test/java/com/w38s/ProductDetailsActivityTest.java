/*
 * Opens the product details screen by product id, with a phone number extra, and checks it against
 * the shop server. A known id fills name, provider, price and description, can be toggled in and
 * out of favorites, and opens the order sheet. An unknown id shows an error dialog, and the screen
 * closes once that dialog is dismissed. Favorites are read back both through WebAppInterface and
 * through the favorites list screen.
 */
package com.w38s;

import static com.w38s.FavoritesActivityTest.name;
import static com.w38s.FavoritesActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import com.w38s.utils.WebAppInterface;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailsActivityTest extends ServerTest {

    /**
     * Returns right after setup; the views are filled only when the server answers, so callers
     * must wait for the content.
     */
    static ProductDetailsActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("id", id).putExtra("phoneNumber", "081234567890");
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
    }

    static String text(ProductDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsByIdAddsToFavoritesAndOrders() throws Exception {
        login("budi");
        ProductChoicesActivityTest.loadProducts(this);
        ProductDetailsActivity activity = open(5);
        // The name stays empty until the answer is applied, so a non-empty name means the whole
        // load has finished.
        waitFor(() -> text(activity, R.id.name).length() > 0);
        assertEquals("Telkomsel 100.000", text(activity, R.id.name));
        assertEquals("Pulsa - Telkomsel", text(activity, R.id.provider));
        assertEquals("Rp 99.500", text(activity, R.id.price));
        assertEquals("Pulsa Telkomsel Rp 100.000, masa aktif 60 hari.", text(activity, R.id.description).trim());

        activity.findViewById(R.id.favorite).performClick();
        assertEquals(activity.getString(R.string.remove_from_favorites), text(activity, R.id.favorite));
        // Favorites are kept as a JSON array of ids: after one click it holds only 5, and after
        // the second click it is empty again.
        assertEquals("[5]", new WebAppInterface(activity).getFavorites());
        FavoritesActivity favorites = FavoritesActivityTest.open();
        assertEquals("Telkomsel 100.000", name(favorites.findViewById(R.id.recyclerView), 0));

        activity.findViewById(R.id.favorite).performClick();
        assertEquals("[]", new WebAppInterface(activity).getFavorites());

        // The order sheet relies on the labels stored by loadProducts at the start of this test.
        ProductChoicesActivityTest.assertOrderSheetShows(activity.findViewById(R.id.buy));
    }

    @Test
    public void unknownVoucherClosesAfterItsError() throws Exception {
        login("budi");
        ProductDetailsActivity activity = open(999);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.product_not_found), message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // settle lets the dismissal's handling run so the activity can begin finishing.
        settle(100);
        assertTrue(activity.isFinishing());
    }
}
