/*
 * Shows one voucher, taken either straight from the Checkout in the intent or fetched by id.
 * showProduct is the single place that fills the views once a Checkout exists. A writable database
 * opened in onCreate stays open for the screen's life and is closed in onDestroy. isFavorite,
 * toggleFavorite and updateFavoriteButton all work on favorites rows keyed by voucher_id. order
 * passes the Checkout and the phone and customer id extras to OrderDialog.
 */
package com.w38s;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.w38s.data.Checkout;
import com.w38s.utils.AppToast;
import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.HttpHelper;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.zenvenix.ui.OrderDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One voucher: its name, provider, price and description, a button that adds it to or removes it
 * from the favorites table, and one that orders it. Opened with "productModel" (a Checkout) or with
 * "id" (a voucher id, then loaded from the server); "phoneNumber" and "customerId" fill the order.
 */
public class ProductDetailsActivity extends BaseActivity {
    Checkout checkout;
    SQLiteDatabase database;
    MaterialButton favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_details_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.product_details);
        setToolbar(toolbar);

        // Opened before any click can reach isFavorite; every favorites method relies on this
        // connection being open.
        database = new DatabaseHelper(this).getWritableDatabase();
        favoriteButton = findViewById(R.id.favorite);
        // toggleFavorite and order read checkout, which is set only when showProduct is reached.
        // showProduct is also what makes the buttons container visible.
        favoriteButton.setOnClickListener(v -> toggleFavorite());
        findViewById(R.id.buy).setOnClickListener(v -> order());

        checkout = (Checkout) getIntent().getSerializableExtra("productModel");
        if (checkout != null) {
            showProduct();
        } else {
            // A missing id extra sends 0 to loadProduct.
            loadProduct(getIntent().getIntExtra("id", 0));
        }
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    private void loadProduct(int id) {
        Map<String, String> params = sessionManager.getDefaultParams();
        // The id is sent with a leading comma, for example 42 becomes ",42".
        params.put("requests[vouchers_by_id][id]", "," + id);
        new HttpHelper(this).request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("success")) {
                        ErrorDialog.showError(context, json.getString("message"), true);
                        return;
                    }
                    JSONObject vouchers = json.getJSONObject("vouchers_by_id");
                    JSONArray results = vouchers.optJSONArray("results");
                    // Three cases end in an error dialog: a false success flag, a missing results
                    // array, or an empty one. The dialog uses the server's message when there is
                    // one, otherwise product_not_found.
                    if (!vouchers.getBoolean("success") || results == null || results.length() == 0) {
                        String message = vouchers.optString("message");
                        ErrorDialog.showError(context, message.isEmpty() ? getString(R.string.product_not_found) : message, true);
                        return;
                    }
                    // Only the first result is shown.
                    JSONObject voucher = results.getJSONObject(0);
                    // the order sheet reads the description from the session
                    Map<String, String> descriptions = new HashMap<>();
                    // The map holds only this voucher, keyed by its id as a string, for example 42
                    // gives "42".
                    descriptions.put(String.valueOf(voucher.getInt("id")), voucher.optString("description"));
                    sessionManager.setProductDescriptions(descriptions);

                    checkout = Checkout.fromJson(voucher);
                    showProduct();
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), true);
                }
            }

            @Override
            public void onError(String message) {
                ErrorDialog.showError(context, message, true);
            }
        });
    }

    private void showProduct() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.buttons).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.name)).setText(checkout.getVoucherName());
        ((TextView) findViewById(R.id.provider)).setText(checkout.getProductName() + " - " + checkout.getProviderName());
        ((TextView) findViewById(R.id.price)).setText(checkout.getPriceText());
        // The description is looked up by product code and voucher id. It is null when nothing was
        // stored for this voucher, and null is shown as empty text.
        String description = sessionManager.getDescription(checkout.getProductCode(), checkout.getVoucherId());
        ((TextView) findViewById(R.id.description)).setText(
                HtmlCompat.fromHtml(description == null ? "" : description, HtmlCompat.FROM_HTML_MODE_COMPACT));

        ImageView image = findViewById(R.id.image);
        // An empty image string hides the view instead of loading anything.
        if (checkout.getImage().isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            Picasso.get().load(checkout.getImage()).into(image);
        }
        updateFavoriteButton();
    }

    private boolean isFavorite() {
        // Counts matching rows, so duplicate rows still read as favorite; the id is bound as a
        // string argument.
        return DatabaseUtils.queryNumEntries(database, "favorites", "voucher_id=?",
                new String[]{String.valueOf(checkout.getVoucherId())}) > 0;
    }

    private void updateFavoriteButton() {
        favoriteButton.setText(isFavorite() ? R.string.remove_from_favorites : R.string.add_to_favorites);
    }

    private void toggleFavorite() {
        if (isFavorite()) {
            // Deletes every row with this voucher_id, so one press also clears any duplicates.
            database.delete("favorites", "voucher_id=?", new String[]{String.valueOf(checkout.getVoucherId())});
            AppToast.makeToast(context, getString(R.string.deleted_from_favorites), Toast.LENGTH_SHORT, AppToast.typeInfo).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("voucher_id", checkout.getVoucherId());
            database.insert("favorites", null, values);
            AppToast.makeToast(context, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();
        }
        // The label is recomputed from the table after the change, not simply flipped, so it shows
        // what is stored.
        updateFavoriteButton();
    }

    private void order() {
        OrderDialog orderDialog = new OrderDialog(this);
        orderDialog.setCheckout(checkout);
        // Uses setPhone and setCustomerId, unlike OrderActivity's buy button, which uses the
        // preset setters; null extras are passed as they are.
        orderDialog.setPhone(getIntent().getStringExtra("phoneNumber"));
        orderDialog.setCustomerId(getIntent().getStringExtra("customerId"));
        orderDialog.show();
    }
}
