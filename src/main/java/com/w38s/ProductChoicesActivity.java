/*
 * Lists vouchers whose ids arrive as a bracketed, comma-space separated string in the "product"
 * extra, under a toolbar title taken from "title". The ids are fetched in batches of pageSize
 * through the API "get" endpoint. Reaching the bottom of the nested scroll view advances
 * pageNumber and calls loadVouchers, which records in lastIndex the last id index it sent. A
 * failed or refused batch rolls back lastIndex and pageNumber, so the same ids are requested again
 * on the next scroll. Tapping an item opens its details, and buying opens an OrderDialog whose
 * contact icons use the inherited contact picker. A created order opens its transaction and closes
 * this page. A menu can switch images on or off by swapping the layout manager and the adapter
 * mode.
 */
package com.w38s;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.zenvenix.R;
import com.w38s.adapters.ProductAdapter;
import com.w38s.data.AppSession;
import com.w38s.data.Checkout;
import com.zenvenix.ui.ErrorDialog;
import com.zenvenix.ui.OrderDialog;
import com.w38s.utils.HttpHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductChoicesActivity extends ContactPickerActivity {

    Context context;
    HttpHelper apiClient;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ProductAdapter adapter;
    List<String> voucherIds;
    AppSession appSession;

    /**
     * pageNumber is the 1-based page last requested, and pageCount is the number of pages the id
     * list fills. lastIndex is the index of the last id put into a batch, and batchCount is how
     * many ids the current batch holds; both are used to undo a failed batch.
     */
    int pageNumber = 1, pageSize = 10, pageCount = 0, lastIndex = 0, batchCount = 0;
    boolean loading = false;
    /**
     * loading keeps a second batch from starting while one is in flight. With prefetchThreshold 1,
     * another batch starts only once the last or next-to-last item is visible.
     */
    int prefetchThreshold = 1, totalItemCount = 0, lastVisiblePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are required. The return keeps the rest of onCreate from running on an
        // activity that is closing.
        if (getIntent().getStringExtra("title") == null || getIntent().getStringExtra("product") == null) {
            onBackPressed();
            return;
        }

        setContentView(R.layout.product_choices_activity);

        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // we will set title from intent
        toolbar.setTitle(getIntent().getStringExtra("title"));

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // get voucher IDs
        String voucherIDList = getIntent().getStringExtra("product");

        // remove `[` & `]` from list
        voucherIDList = voucherIDList.substring(1, voucherIDList.length() - 1);

        // create voucher list
        voucherIds = Arrays.asList(voucherIDList.split(", "));
        // Rounds up so a partial last page counts. For example, 23 ids with pageSize 10 give
        // ceil(2.3) = 3 pages.
        pageCount = (int)Math.ceil((double)voucherIds.size() / pageSize);

        context = this;
        appSession = AppSession.getInstance(this);
        apiClient = new HttpHelper(this);

        // setup refresh layout
        SwipeRefreshLayout mainLayout = findViewById(R.id.swipeRefreshLayout);
        // Refreshing relaunches this activity with the same intent, so the list reloads from the
        // first page.
        mainLayout.setOnRefreshListener(() -> restartActivity());

        // initialize scroll view
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);

        recyclerView = findViewById(R.id.recyclerView);
        // The layout manager is built for the saved image setting and is rebuilt whenever that
        // setting is toggled from the menu.
        layoutManager = appSession.createLayoutManager(appSession.isShowImages());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // create adapter
        adapter = new ProductAdapter(context);
        adapter.setClickListener(new ProductAdapter.ProductClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("productModel", adapter.getItem(position));
                startActivity(intent);
            }

            @Override
            public void onBuyClick(int position) {
                OrderDialog orderDialog = new OrderDialog(ProductChoicesActivity.this);
                orderDialog.setCheckout(adapter.getItem(position));
                // No preset phone number or customer id is passed to the order dialog.
                orderDialog.setPhone(null);
                orderDialog.setCustomerId(null);
                orderDialog.setListener(new OrderDialog.OrderListener() {
                    @Override
                    public void onPhoneNumberEndIconClick(TextInputEditText editText) {
                        // Both end icons take the same path: the field is recorded as the target
                        // first, then contact permission is requested through the inherited
                        // contact picker.
                        setTargetInput(editText);
                        requestContactPermission();
                    }

                    @Override
                    public void onCustomerIdEndIconClick(TextInputEditText editText) {
                        setTargetInput(editText);
                        requestContactPermission();
                    }

                    @Override
                    public void onError(String message) {
                        ErrorDialog.showError(context, message, false);
                    }

                    @Override
                    public void onOrderCreated(int transactionId) {
                        // The choices page is finished after the transaction opens, so going back
                        // does not return to it.
                        Intent intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("id", transactionId);
                        startActivity(intent);

                        // close this page
                        finish();
                    }
                });

                orderDialog.show();
            }
        });

        recyclerView.setAdapter(adapter);

        // add load more listener
        nestedScrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY)
                        -> checkLoadMore(nestedScrollView, v, scrollX, scrollY, oldScrollX, oldScrollY)
        );

        // The first batch is requested here for page 1; later batches come only from
        // checkLoadMore.
        loadVouchers();
    }

    /**
     * on create options
     *
     * @param menu - menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two items are added only when image toggling is available. Exactly one of them is
        // visible, the one that reverses the current mode.
        if (appSession.isImageToggleAvailable()) {
            MenuItem showImagesItem = menu.add(getString(R.string.show_images));
            showImagesItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            MenuItem hideImagesItem = menu.add(getString(R.string.hide_images));
            hideImagesItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            if (appSession.isShowImages()) {
                showImagesItem.setVisible(false);
            }
            else{
                hideImagesItem.setVisible(false);
            }

            showImagesItem.setOnMenuItemClickListener(item -> showImagesMode(hideImagesItem, showImagesItem, item));
            hideImagesItem.setOnMenuItemClickListener(item -> hideImagesMode(showImagesItem, hideImagesItem, item));
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * should restart activity
     */
    private void restartActivity() {
        // Reusing the current intent keeps the "title" and "product" extras for the new instance,
        // and finish removes the old one.
        Intent intent = getIntent();
        startActivity(intent);
        finish();
    }

    /**
     * check if the view should load more items based on scroll position
     *
     * @param rootView - scroll view
     * @param scrollView - nested scroll view
     * @param scrollX - x
     * @param scrollY - y
     * @param oldScrollX - old x
     * @param oldScrollY - old y
     */
    private void checkLoadMore(final NestedScrollView rootView, NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // on scroll change we are checking when users scroll to bottom.
        if(scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight())) {

            // The block above runs only when scrollY equals the child's height minus the viewport
            // height, which means the view is scrolled to its very end. For example, a 3000 px
            // child in a 1200 px viewport triggers at scrollY 1800.
            totalItemCount = layoutManager.getItemCount();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            // Three conditions must hold: pages remain, no batch is in flight, and the last
            // visible item is within prefetchThreshold of the end. For example, 10 items with
            // position 9 visible pass because 10 <= 9 + 1.
            if (pageNumber < pageCount && !loading && (totalItemCount <= (lastVisiblePosition + prefetchThreshold))) {
                loading = true;

                // increase page count
                pageNumber++;

                // The progress bar is shown, and the scroll to the bottom is posted so it runs
                // after the bar has been laid out and can be seen.
                ProgressBar progressBar = findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);

                progressBar.post(() -> rootView.fullScroll(View.FOCUS_DOWN));

                loadVouchers();
            }
        }
    }

    /**
     * shows images on products
     *
     * @param offIcon - off icon
     * @param onIcon - on icon
     * @param item - selected menu item
     * @return boolean
     */
    private boolean showImagesMode(MenuItem offIcon, MenuItem onIcon, MenuItem item) {

        // The choice is saved in the session, and a matching layout manager is installed before
        // the adapter switches mode.
        appSession.setShowImages(true);
        layoutManager = appSession.createLayoutManager(true);
        recyclerView.setLayoutManager(layoutManager);

        // also notify adapter to show images
        adapter.setShowImages(true);

        // The caller passes the hide item as offIcon, so after switching only the item that undoes
        // this choice stays visible.
        offIcon.setVisible(true);
        onIcon.setVisible(false);

        return true;
    }

    /**
     * hides images from products
     *
     * @param offIcon - off icon
     * @param onIcon - on icon
     * @param item - selected menu item
     * @return boolean
     */
    private boolean hideImagesMode(MenuItem offIcon, MenuItem onIcon, MenuItem item) {

        // hide images
        appSession.setShowImages(false);
        layoutManager = appSession.createLayoutManager(false);
        recyclerView.setLayoutManager(layoutManager);

        // we will also notify adapter that we want to hide images
        adapter.setShowImages(false);

        // The caller passes the show item as offIcon, so only the item that brings images back
        // stays visible.
        offIcon.setVisible(true);
        onIcon.setVisible(false);

        return true;
    }

    /**
     * load voucher details based on ID
     */
    private void loadVouchers() {
        // resets batch counts before fetching
        batchCount = 0;

        // An empty id list makes no request.
        if (voucherIds.size() == 0) { // there are no voucher ids
            return;
        }
        // get the next batch (<= pageSize) of vouchers
        int startIndex = (lastIndex > 0 ? (lastIndex + 1) : 0), endIndex = startIndex + pageSize;

        int voucherCount = voucherIds.size();

        // The loop starts at lastIndex + 1, or at 0 while lastIndex is 0 or negative, and takes at
        // most pageSize ids, stopping at the list's end. For example, with 23 ids the third batch
        // starts at 20 and stops after 3 ids, leaving lastIndex 22 and batchCount 3.
        StringBuilder ids = new StringBuilder();
        for(int i = startIndex; i < endIndex; i++) {
            if (i < voucherCount && batchCount < pageSize) {

                batchCount++;
                lastIndex = i; // update last index to the last loaded index

                // Every id is prefixed with a comma, so the value sent starts with one, as in
                // ",12,15,20".
                ids.append(",").append(voucherIds.get(i));
            }
            else {
                break; // no more vouchers to load in this batch, so stop the loop
            }
        }

        // The ids go under the vouchers_by_id request key, and the response is read from a
        // "vouchers_by_id" object of the same name.
        Map<String, String> requestSchema = appSession.getDefaultParams();
        requestSchema.put("requests[vouchers_by_id][id]", ids.toString());

        // make request
        apiClient.request(appSession.getApiUrl("get"), requestSchema,
                new HttpHelper.ResponseCallback() {
                    // The batch is undone so the next scroll asks for it again. For example, a
                    // failed second batch takes lastIndex from 19 back to 9 and pageNumber from 2
                    // to 1. A failed first batch leaves lastIndex at -1, which the start rule also
                    // maps to index 0.
                    @Override
                    public void onError(String errorMessage) {
                        // reduce lastIndex by batchCount called
                        lastIndex -= batchCount;

                        // reduce page number again
                        pageNumber--;

                        // After the rollback, pageNumber of 1 or less means the first page was
                        // being loaded, so its placeholder shimmer is removed.
                        if (pageNumber <= 1) {
                            ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmer);

                            shimmerFrameLayout.stopShimmer();
                            shimmerFrameLayout.setVisibility(View.GONE);
                        }

                        ErrorDialog.showError(context, errorMessage, false);

                        loading = false;
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(final String response) {
                        // loaded becomes true only when both the top-level and the vouchers_by_id
                        // "success" flags are true. Any other outcome, including a parse error,
                        // leads to the rollback below.
                        boolean loaded = false;
                        try {

                            JSONObject mainObject = new JSONObject(response);
                            if (mainObject.getBoolean("success")) {

                                if (mainObject.getJSONObject("vouchers_by_id").getBoolean("success")) {
                                    loaded = true;

                                    // get results array
                                    JSONArray resultsArray = mainObject.getJSONObject("vouchers_by_id").getJSONArray("results");

                                    // Descriptions are keyed by the voucher id as text. Each
                                    // result is added to the adapter whether or not it has a
                                    // description.
                                    Map<String, String> descriptionMap = new HashMap<>();
                                    for (int i = 0; i < resultsArray.length(); i++) {

                                        JSONObject currentObject = resultsArray.getJSONObject(i);

                                        if (currentObject.has("description")) {
                                            // store all descriptions in a map
                                            descriptionMap.put(
                                                    String.valueOf(currentObject.getInt("id")),
                                                    currentObject.getString("description")
                                            );
                                        }

                                        Checkout checkout = Checkout.fromJson(currentObject);
                                        adapter.addItem(checkout);
                                    }

                                    // The session's descriptions are only set when this batch
                                    // contained at least one.
                                    if (descriptionMap.size() > 0) {
                                        // store voucher descriptions for later use
                                        appSession.setProductDescriptions(descriptionMap);
                                    }
                                }
                                else {
                                    ErrorDialog.showError(context, mainObject.getJSONObject("vouchers_by_id").getString("message"), false);
                                }
                            }
                            else {
                                // show error message
                                ErrorDialog.showError(context, mainObject.getString("message"), false);
                            }
                        }
                        catch (JSONException e) {
                            ErrorDialog.showError(context, e.getMessage(), false);
                        }

                        // A refused batch is undone as in onError, so the next scroll asks for it
                        // again.
                        if (!loaded) {
                            lastIndex -= batchCount;
                            pageNumber--;
                        }

                        // The flag is cleared on every outcome, so the next scroll to the bottom
                        // can start another batch.
                        loading = false;

                        // The shimmer is removed once the first page has answered.
                        if (pageNumber <= 1) {
                            ShimmerFrameLayout shimmerFrameLayout = findViewById(R.id.shimmer);

                            shimmerFrameLayout.stopShimmer();
                            shimmerFrameLayout.setVisibility(View.GONE);
                        }

                        // The progress bar is hidden on every outcome, matching onError.
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                });

    }
}
