/*
 * Tests the shipping address form in two ways. Reached from the order sheet of a shipped voucher
 * with no saved address, a filled form is saved and the next order lists it. Opened directly,
 * blank fields are marked and no row is written. Helpers taken from OrderDialogTest drive the
 * order sheet, and savedAddresses counts rows of the shipping_address table to check what the form
 * wrote.
 */
package com.w38s;

import static com.w38s.OrderDialogTest.buy;
import static com.w38s.OrderDialogTest.buyAgain;
import static com.w38s.OrderDialogTest.click;
import static com.w38s.OrderDialogTest.loadCatalog;
import static com.w38s.OrderDialogTest.row;
import static com.w38s.OrderDialogTest.sheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.w38s.utils.DatabaseHelper;
import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ShippingAddressActivityTest extends ServerTest {

    /**
     * Counts rows of the shipping_address table through a new DatabaseHelper on the current
     * application.
     */
    static long savedAddresses() {
        return DatabaseUtils.queryNumEntries(new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase(), "shipping_address");
    }

    /**
     * The two overloads set a field found either in the form activity or in a dialog such as the
     * order sheet; the id must belong to a TextInputEditText or the cast fails.
     */
    static void type(ShippingAddressActivity form, int id, String text) {
        ((TextInputEditText) form.findViewById(id)).setText(text);
    }

    static void type(android.app.Dialog sheet, int id, String text) {
        ((TextInputEditText) sheet.findViewById(id)).setText(text);
    }

    @Test
    public void newAddressFromTheOrderSheetLetsTheOrderGoOn() throws Exception {
        login("budi");
        loadCatalog(session);
        ProductChoicesActivity shop = buy("[19]");

        // a shipped voucher without a saved address: the empty sheet opens the form
        click(sheet(), R.id.button);
        Intent intent = shadowOf(shop).getNextStartedActivity();
        // The started intent carries add set to true, the same extra the second test sets when it
        // opens the form directly.
        assertTrue(intent.getBooleanExtra("add", false));
        ShippingAddressActivity form = Robolectric.buildActivity(ShippingAddressActivity.class, intent).setup().get();

        Spinner province = form.findViewById(R.id.province), city = form.findViewById(R.id.city);
        waitFor(() -> city.getAdapter() != null);   // the provinces, then the first one's cities
        // Index 4 of the province list must be Bali, which checks the order of the provinces as
        // received.
        assertEquals("Bali", province.getAdapter().getItem(4));
        province.setSelection(1);   // Jawa Barat
        // Idling runs the selection handling for the new province; the count of three below shows
        // the city adapter now holds that province's list.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> city.getAdapter() != null);
        assertEquals(3, city.getAdapter().getCount());
        city.setSelection(2);   // Bogor
        type(form, R.id.name, "Dewi");
        type(form, R.id.phoneNumber, "081277778888");
        type(form, R.id.postalCode, "16111");
        type(form, R.id.address, "Jl. Pajajaran 7");
        form.findViewById(R.id.save).performClick();
        // A complete form saves and closes at once, with no server round trip awaited.
        assertTrue(form.isFinishing());

        // ordering again lists the new address, after the quantity
        buyAgain(shop);
        // The quantity must be filled before next moves the sheet on to the address list.
        type(sheet(), R.id.quantity, "1");
        click(sheet(), R.id.next);
        TextView address = row(sheet().findViewById(R.id.recyclerView), 0).findViewById(R.id.shippingAddress);
        // The row shows the street, then the city, then the province followed by the postal code,
        // all from the fields typed above.
        assertEquals("Jl. Pajajaran 7, Bogor, Jawa Barat 16111", address.getText().toString());
    }

    @Test
    public void emptyFieldsAreMarkedAndNothingIsSaved() throws Exception {
        login("budi");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShippingAddressActivity.class).putExtra("add", true);
        ShippingAddressActivity form = Robolectric.buildActivity(ShippingAddressActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.city)).getAdapter() != null);
        type(form, R.id.name, "Dewi");
        // Spaces alone count as empty, so the address is trimmed before validation; the phone
        // field is left untouched.
        type(form, R.id.address, "  ");

        form.findViewById(R.id.save).performClick();
        // Two getParent calls climb from the edit text through its inner frame to the
        // TextInputLayout that carries the error.
        TextInputLayout phone = (TextInputLayout) form.findViewById(R.id.phoneNumber).getParent().getParent();
        TextInputLayout address = (TextInputLayout) form.findViewById(R.id.address).getParent().getParent();
        TextInputLayout name = (TextInputLayout) form.findViewById(R.id.name).getParent().getParent();
        assertEquals("Nomor HP harus diisi", phone.getError().toString());
        assertEquals("Alamat harus diisi", address.getError().toString());
        // The filled name has no error, and both empty fields are marked at once rather than
        // stopping at the first.
        assertEquals(null, name.getError());
        assertFalse(form.isFinishing());
        assertEquals(0, savedAddresses());
    }
}
