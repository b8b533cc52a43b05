/*
 * Lists a product's vouchers from a single "get" request. Tapping a voucher opens
 * ProductDetailsActivity; its buy button opens OrderDialog directly. onCreate reads the extras,
 * builds the list with the session's layout manager and starts loadVouchers. The callback of
 * loadVouchers fills the adapter, sets the title and stores the voucher descriptions in the
 * session.
 */
package com.w38s;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.w38s.adapters.ProductAdapter;
import com.w38s.data.Checkout;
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
 * The order page the web app opens: the vouchers of one product ("id", a product code), optionally
 * of one provider ("provider_id"), each ordered through OrderDialog with "phone" and "customer_id"
 * as the presets of its phone sheet.
 */
public class OrderActivity extends BaseActivity {
    ProductAdapter adapter;
    /**
     * Either may be null when the screen is opened without them; they are passed on unchanged.
     */
    String phone, customerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String productCode = getIntent().getStringExtra("id");
        // Without a product code there is nothing to request, so the screen closes before
        // inflating its layout.
        if (productCode == null) {
            finish();
            return;
        }
        phone = getIntent().getStringExtra("phone");
        customerId = getIntent().getStringExtra("customer_id");

        setContentView(R.layout.order_activity);
        setToolbar(findViewById(R.id.toolbar));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The grid or list choice follows the session's show-images setting.
        recyclerView.setLayoutManager(sessionManager.createLayoutManager(sessionManager.isShowImages()));
        adapter = new ProductAdapter(this);
        adapter.setClickListener(new ProductAdapter.ProductClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("productModel", adapter.getItem(position));
                // ProductDetailsActivity reads these under the keys phoneNumber and customerId and
                // hands them to OrderDialog's setPhone and setCustomerId. The buy button below
                // uses the preset setters instead.
                intent.putExtra("phoneNumber", phone);
                intent.putExtra("customerId", customerId);
                startActivity(intent);
            }

            @Override
            public void onBuyClick(int position) {
                OrderDialog orderDialog = new OrderDialog(OrderActivity.this);
                orderDialog.setCheckout(adapter.getItem(position));
                orderDialog.setPresetPhone(phone);
                orderDialog.setPresetCustomerId(customerId);
                orderDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);

        // A missing provider_id gives 0, which loadVouchers treats as no provider filter.
        loadVouchers(productCode, getIntent().getIntExtra("provider_id", 0));
    }

    private void loadVouchers(String productCode, int providerId) {
        Map<String, String> params = sessionManager.getDefaultParams();
        // The response carries this sub-request's result under the same key, vouchers.
        params.put("requests[vouchers][product]", productCode);
        if (providerId > 0) {
            params.put("requests[vouchers][provider]", String.valueOf(providerId));
        }
        new HttpHelper(this).request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress bar is hidden first in both callbacks, so it disappears whatever
                // the response holds.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // There are two success flags: the outer one for the whole request and the
                    // inner one for the vouchers sub-request. Either failing shows the server's
                    // message.
                    if (!json.getBoolean("success")) {
                        ErrorDialog.showError(context, json.getString("message"), true);
                        return;
                    }
                    JSONObject vouchers = json.getJSONObject("vouchers");
                    if (!vouchers.getBoolean("success")) {
                        ErrorDialog.showError(context, vouchers.getString("message"), true);
                        return;
                    }
                    JSONArray results = vouchers.getJSONArray("results");
                    Map<String, String> descriptions = new HashMap<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject voucher = results.getJSONObject(i);
                        // Each description is keyed by the voucher id as a string, for example
                        // voucher 12 gives "12". The whole map goes to the session after the loop.
                        descriptions.put(String.valueOf(voucher.getInt("id")), voucher.optString("description"));
                        Checkout checkout = Checkout.fromJson(voucher);
                        adapter.addItem(checkout);
                        // This runs for every voucher, so the title ends as the last voucher's
                        // provider name when filtered by provider, otherwise its product name.
                        getSupportActionBar().setTitle(providerId > 0 ? checkout.getProviderName() : checkout.getProductName());
                    }
                    sessionManager.setProductDescriptions(descriptions);
                    // An empty result leaves the title unchanged and shows the empty view; the
                    // session still receives an empty map.
                    if (results.length() == 0) {
                        findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), true);
                }
            }

            @Override
            public void onError(String message) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                ErrorDialog.showError(context, message, true);
            }
        });
    }
}
