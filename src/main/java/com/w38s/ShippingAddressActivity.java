/*
 * Loading is chained. onCreate requests the provinces, and filling their spinner selects the first
 * one. Every province selection clears the cities and requests that province's list. loadList
 * serves both requests and writes ids and names into matching parallel lists, so one spinner
 * position indexes both. onSaveClicked checks the four text fields and both selections, then maps
 * the selected positions back to ids and names for the inserted row.
 */
package com.w38s;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;


import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form for a new shipping address ("add"=true): receiver, phone, province and city from the
 * server's lists, postal code and address. Saving inserts a row into the local shipping_address
 * table, which the order sheet lists, and closes the form.
 */
public class ShippingAddressActivity extends BaseActivity {

    TextInputEditText nameInput, phoneInput, postalCodeInput, addressInput;
    Spinner provinceSpinner, citySpinner;
    /**
     * A single HttpHelper serves every list request on this screen.
     */
    HttpHelper requestClient;

    // ids and names of the loaded lists, in spinner order
    final ArrayList<Integer> provinceIds = new ArrayList<>(), cityIds = new ArrayList<>();
    final ArrayList<String> provinceNames = new ArrayList<>(), cityNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shipping_address_activity);

        // setup toolbar
        setToolbar(findViewById(R.id.toolbar));

        requestClient = new HttpHelper(this);
        nameInput = findViewById(R.id.name);
        phoneInput = findViewById(R.id.phoneNumber);
        postalCodeInput = findViewById(R.id.postalCode);
        addressInput = findViewById(R.id.address);
        provinceSpinner = findViewById(R.id.province);
        citySpinner = findViewById(R.id.city);

        // a province picked (also the first one, when the list is filled) loads its cities
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityIds.clear();
                cityNames.clear();
                // With no adapter the city spinner reports position -1 until the new list arrives,
                // which onSaveClicked checks.
                citySpinner.setAdapter(null);
                // The province id is looked up by spinner position, which works because
                // provinceIds is filled in the same order as the names shown.
                loadList("cities", provinceIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.save).setOnClickListener(this::onSaveClicked);

        // The 0 is not sent; only the cities request uses a province id.
        loadList("provinces", 0);
    }

    /**
     * Loads the provinces, or the cities of a province, into their spinner.
     */
    private void loadList(final String name, int provinceId) {
        Map<String, String> params = sessionManager.getDefaultParams();

        // Cities need a province_id. Any other name is sent as a plain list request, for example
        // requests[0]=provinces.
        if (name.equals("cities")) {
            params.put("requests[cities][province_id]", String.valueOf(provinceId));
        } else {
            params.put("requests[0]", name);
        }

        requestClient.request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // Both the overall flag and the flag under the list's own key must be true.
                    // The results sit under that same key, for example cities.results.
                    if (json.getBoolean("success") && json.getJSONObject(name).getBoolean("success")) {
                        JSONArray results = json.getJSONObject(name).getJSONArray("results");
                        boolean cities = name.equals("cities");
                        // Picks the pair of parallel lists, and below the spinner, that this
                        // response belongs to.
                        ArrayList<Integer> ids = cities ? cityIds : provinceIds;
                        ArrayList<String> names = cities ? cityNames : provinceNames;

                        // The lists are refilled in place; the adapter built below wraps this same
                        // names list.
                        ids.clear();
                        names.clear();
                        for (int i = 0; i < results.length(); i++) {
                            ids.add(results.getJSONObject(i).getInt("id"));
                            names.add(results.getJSONObject(i).getString("name"));
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names);
                        (cities ? citySpinner : provinceSpinner).setAdapter(adapter);
                    } else {
                        // Shows the sub-request's message when only it failed, otherwise the
                        // top-level message.
                        ErrorDialog.showError(context, json.getBoolean("success") ?
                                json.getJSONObject(name).getString("message") : json.getString("message"), false);
                    }
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Returns the field's text, or null after marking the empty field with error_field_empty.
     */
    private String required(TextInputEditText input) {
        Editable text = input.getText();
        // The error and the hint live on the TextInputLayout two levels above the input.
        TextInputLayout layout = (TextInputLayout) input.getParent().getParent();

        if (text == null || text.toString().trim().isEmpty()) {
            // The field is named by its layout hint, for example a hint of Postal code fills
            // {FIELD} with Postal code.
            layout.setError(getString(R.string.error_field_empty).replace("{FIELD}", String.valueOf(layout.getHint())));
            return null;
        }

        // A valid field clears any earlier error on it.
        layout.setError(null);
        return text.toString().trim();
    }

    private void onSaveClicked(View v) {
        // All four fields are checked before any early return, so every empty one shows its error
        // at once.
        String name = required(nameInput), phone = required(phoneInput),
                postalCode = required(postalCodeInput), address = required(addressInput);
        int province = provinceSpinner.getSelectedItemPosition(), city = citySpinner.getSelectedItemPosition();

        if (name == null || phone == null || postalCode == null || address == null) return;

        // the lists have not arrived (or the province's cities are still loading)
        if (province < 0 || city < 0) {
            // Either spinner at -1 reports the city field, even when it is the province list that
            // has not loaded.
            ErrorDialog.showError(context, getString(R.string.error_field_empty)
                    .replace("{FIELD}", getString(R.string.shipping_city)), false);
            return;
        }

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        // Positions index the parallel lists: selecting the third province stores
        // provinceIds.get(2) and provinceNames.get(2).
        values.put("province_id", provinceIds.get(province));
        values.put("province", provinceNames.get(province));
        values.put("city_id", cityIds.get(city));
        values.put("city", cityNames.get(city));
        values.put("postal_code", postalCode);
        values.put("address", address);

        // A connection opened only for this insert and closed right after it.
        SQLiteDatabase database = new DatabaseHelper(this).getWritableDatabase();
        database.insert("shipping_address", null, values);
        database.close();

        // the order sheet lists the new address when the user orders again
        finish();
    }
}
