/*
 * Opens OrderActivity with a product id, a provider id and a phone number in its intent. One test
 * checks that the activity lists that provider's vouchers, shows the provider name as its title,
 * and opens the order sheet from a voucher's buy button. The other checks that an unknown product
 * shows the server's error and closes the activity once the dialog is dismissed. The name and
 * settle helpers are taken from FavoritesActivityTest.
 */
package com.w38s;

import static com.w38s.FavoritesActivityTest.name;
import static com.w38s.FavoritesActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrderActivityTest extends ServerTest {

    /**
     * Builds and sets up the activity with the product, provider and phone extras, with a fixed
     * phone for every call.
     */
    static OrderActivity open(String product, int provider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("id", product).putExtra("provider_id", provider).putExtra("phone", "081234567890");
        return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheProvidersVouchersAndOrdersOne() throws Exception {
        login("budi");
        // The product catalogue is saved in the session before the activity opens;
        // ProductChoicesActivityTest does the loading.
        ProductChoicesActivityTest.loadProducts(this);
        OrderActivity activity = open("pulsa", 2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Indosat", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Indosat 5.000", name(list, 0));

        ProductChoicesActivityTest.assertOrderSheetShows(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buy));
    }

    @Test
    public void unknownProductClosesAfterItsError() throws Exception {
        login("budi");
        OrderActivity activity = open("nothing", 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Produk tidak ditemukan", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // settle(100) lets the work queued by the dismissal run before the finish is checked.
        settle(100);
        assertTrue(activity.isFinishing());
    }
}
