/*
 * Shows the user's favorite vouchers as a paged product list. Voucher ids are read once from the
 * local "favorites" table, then sent to the server in pages of pageSize ids, and each returned
 * voucher is appended to the adapter. favoriteIds holds the full ordered id list and loadedIds
 * holds the latest page, while page, pageCount and loading decide when a scroll to the bottom may
 * request another page. A swiped row leaves the list at once, but its database row is deleted only
 * after the snackbar is dismissed without undo, through pendingDeleteVoucherId. The options menu
 * switches image display or clears all favorites and then relaunches the screen.
 */
package com.w38s;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.zenvenix.ui.OrderDialog;
import com.w38s.data.Checkout;
import com.w38s.data.AppSession;
import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.MenuNavigator;
import com.w38s.utils.SwipeBackgroundDecorator;
import com.w38s.utils.HttpHelper;
import com.w38s.utils.AppToast;
import com.w38s.adapters.ProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits setTargetInput and requestContactPermission, which the order dialog's end icons use to
 * fill a field from a contact.
 */
public class FavoritesActivity extends ContactPickerActivity {
    AppSession session;
    Context context;
    SQLiteDatabase database;
    HttpHelper apiClient;

    GridLayoutManager layoutManager;
    ProductAdapter adapter;

    BottomNavigationView bottomNav;
    ProgressBar progressBar;
    RecyclerView recycler;
    /**
     * Every favorite voucher id in table order, filled once by loadFavoriteIds; loadNextPage walks
     * it by index to build each page.
     */
    ArrayList<Integer> favoriteIds = new ArrayList<>();
    /**
     * Holds only the ids sent in the latest page request, not every id on screen; its last element
     * marks where the next page starts.
     */
    ArrayList<Integer> loadedIds = new ArrayList<>();
    /**
     * pageCount is ceil(rows / pageSize) from onCreate, so 23 rows give 3 pages; page is the
     * 1-based number of the page requested last.
     */
    int pageSize = 10;
    int page = 1;
    int pageCount = 0;
    /**
     * Set true before each request and cleared in both response callbacks, so scrolling cannot
     * start a second request while one is running.
     */
    boolean loading = false;
    /**
     * With the value 1 the end counts as reached when the last item is visible: 10 items with last
     * visible position 9 gives 10 <= 9 + 1.
     */
    int prefetchThreshold = 1;
    int totalItemCount = 0;
    int lastVisiblePos = 0;
    /**
     * Voucher id of the swiped row waiting for its database delete; 0 means nothing is pending,
     * which is why undo sets it to 0.
     */
    int pendingDeleteVoucherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);

        context = this;
        session = AppSession.getInstance(this);
        // Without a token and a user id the session counts as logged out: the screen closes, login
        // opens, and the return skips all setup below.
        if (session.getToken().isEmpty() || session.getUserId().isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        apiClient = new HttpHelper(this);
        // Both zeros turn off the transition animation; onBackPressed does the same when leaving.
        overridePendingTransition(0, 0);

        setToolbar(findViewById(R.id.toolbar));

        database = new DatabaseHelper(context).getReadableDatabase();
        long itemCount = DatabaseUtils.queryNumEntries(database, "favorites");
        // Casting to double keeps the fraction so ceil can round up; integer division of 23 by 10
        // would give 2 pages and drop the last 3 ids.
        pageCount = (int) Math.ceil((double) itemCount / pageSize);

        // With no rows the empty view replaces the list, and loadNextPage later returns without a
        // request because favoriteIds stays empty.
        if (itemCount == 0) {
            findViewById(R.id.empty).setVisibility(View.VISIBLE);
            findViewById(R.id.nestedScrollView).setVisibility(View.GONE);
        }

        // Bottom Navigation
        bottomNav = findViewById(R.id.navigation_bottom);
        Menu menu = bottomNav.getMenu();

        // Marks this screen's tab as selected; menuClickListener ignores taps on that same item.
        menu.findItem(R.id.navb_favorite).setChecked(true);
        // setupMenuItem is applied to each item in every submenu, then to the top-level item
        // itself.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    setupMenuItem(subMenu.getItem(j));
                }
            }
            setupMenuItem(menuItem);
        }

        progressBar = findViewById(R.id.progressBar);

        // Refresh Layout
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh relaunches the activity rather than reloading in place, so every paging
        // field starts over.
        swipeRefreshLayout.setOnRefreshListener(this::restartActivity);

        // Main Layout
        NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
        recycler = findViewById(R.id.recyclerView);
        // The layout manager depends on the image setting; showImages and hideImages replace it,
        // and onScrollNearEnd reads whichever one is current.
        layoutManager = session.createLayoutManager(session.isShowImages());
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

        adapter = new ProductAdapter(context);
        adapter.setClickListener(new ProductAdapter.ProductClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                // The details screen receives the whole Checkout at the tapped position, not just
                // an id.
                intent.putExtra("productModel", adapter.getItem(position));
                startActivity(intent);
            }

            @Override
            public void onBuyClick(int position) {
                OrderDialog orderDialog = new OrderDialog(FavoritesActivity.this);
                orderDialog.setCheckout(adapter.getItem(position));
                // The order dialog opens with no phone number or customer id filled in.
                orderDialog.setPhone(null);
                orderDialog.setCustomerId(null);
                orderDialog.setListener(new OrderDialog.OrderListener() {
                    @Override
                    public void onPhoneNumberEndIconClick(TextInputEditText inputEditText) {
                        // The tapped field becomes the contact picker's target before permission
                        // is requested, so the chosen contact goes into that field.
                        setTargetInput(inputEditText);
                        requestContactPermission();
                    }

                    @Override
                    public void onCustomerIdEndIconClick(TextInputEditText inputEditText) {
                        setTargetInput(inputEditText);
                        requestContactPermission();
                    }

                    @Override
                    public void onError(String message) {
                        ErrorDialog.showError(context, message, false);
                    }

                    @Override
                    public void onOrderCreated(int transactionId) {
                        Intent intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("id", transactionId);
                        startActivity(intent);
                        // Finishing here removes the favorites list from the back stack, so back
                        // from the transaction details does not return to it.
                        finish();
                    }
                });
                orderDialog.show();
            }
        });
        recycler.setAdapter(adapter);

        setupSwipeToDelete();

        // The cast picks NestedScrollView's own listener type for the lambda, which also receives
        // the scroll view as its first argument.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onScrollNearEnd(nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY)
        );

        loadFavoriteIds();
        // Loads the first page. Later pages come from onScrollNearEnd, once it is in.
        loading = true;
        loadNextPage();
    }

    /**
     * Bottom-navigation click handler; any item other than favorites is passed to MenuNavigator.
     */
    public void menuClickListener(MenuItem item) {
        if (item.getItemId() != R.id.navb_favorite) {
            MenuNavigator.navigate(context, item);
        }
    }

    private void restartActivity() {
        // putExtra changes the current intent itself, and the relaunched copy starts from onCreate
        // with fresh state.
        startActivity(getIntent().putExtra("animation", ""));
        finish();
    }

    private void onScrollNearEnd(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Acts only when scrolled exactly to the bottom, where scrollY equals content height minus
        // viewport height, such as 3000 - 1800 = 1200 px.
        if (scrollY == view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight()) {
            totalItemCount = layoutManager.getItemCount();
            lastVisiblePos = layoutManager.findLastVisibleItemPosition();

            // Reached the end at the Nth from last visible item
            if (page < pageCount && !loading && totalItemCount <= lastVisiblePos + prefetchThreshold) {
                loading = true;
                page++;
                loadNextPage();

                progressBar.setVisibility(View.VISIBLE);

                // Slides the bottom navigation down by its own height while the page loads; both
                // response callbacks slide it back to 0.
                bottomNav.animate()
                        .translationY(bottomNav.getHeight())
                        .alpha(1.0f)
                        .setListener(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The two image items are added only when the session allows the toggle, and only the one
        // that changes the current setting is visible.
        if (session.isImageToggleAvailable()) {
            MenuItem showImagesOption = menu.add(getString(R.string.show_images));
            showImagesOption.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem hideImagesOption = menu.add(getString(R.string.hide_images));
            hideImagesOption.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

            showImagesOption.setOnMenuItemClickListener(item -> showImages(showImagesOption, hideImagesOption, item));
            hideImagesOption.setOnMenuItemClickListener(item -> hideImages(hideImagesOption, showImagesOption, item));
            if (session.isShowImages()) {
                showImagesOption.setVisible(false);
            }
            else {
                hideImagesOption.setVisible(false);
            }
        }

        // Delete-all is added on every call, whether or not the image toggle is available.
        MenuItem deleteAllOption = menu.add(getString(R.string.delete_all));
        deleteAllOption.setOnMenuItemClickListener(item -> onDeleteAllSelected(item));
        return true;
    }

    /**
     * Stores the choice in the session so the next onCreate uses it, rebuilds the layout manager
     * for images, and returns true to consume the click.
     */
    private boolean showImages(MenuItem showImagesOption, MenuItem hideImagesOption, MenuItem item) {
        showImagesOption.setVisible(false);
        hideImagesOption.setVisible(true);
        session.setShowImages(true);
        AppToast.makeToast(context, getString(R.string.image_showing), Toast.LENGTH_SHORT, AppToast.typeInfo).show();

        layoutManager = session.createLayoutManager(true);
        recycler.setLayoutManager(layoutManager);
        adapter.setShowImages(true);

        return true;
    }

    /**
     * Mirror of showImages: stores false, switches to the image-free layout manager and tells the
     * adapter to stop showing images.
     */
    private boolean hideImages(MenuItem hideImagesOption, MenuItem showImagesOption, MenuItem item) {
        hideImagesOption.setVisible(false);
        showImagesOption.setVisible(true);
        session.setShowImages(false);
        AppToast.makeToast(context, getString(R.string.image_hidden), Toast.LENGTH_SHORT, AppToast.typeInfo).show();

        layoutManager = session.createLayoutManager(false);
        recycler.setLayoutManager(layoutManager);
        adapter.setShowImages(false);

        return true;
    }

    private boolean onDeleteAllSelected(MenuItem item) {
        showDeleteAllDialog();
        return true;
    }

    private void setupSwipeToDelete() {
        // Drag flags 0 and swipe flags LEFT|RIGHT, so rows can be swiped away either way; onMove
        // returns false, so they are never reordered.
        ItemTouchHelper.SimpleCallback swipeToDeleteCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position is read before removal, so undo reinserts the same Checkout at the
                // same index.
                int position = viewHolder.getAdapterPosition();
                Checkout checkout = adapter.getItem(position);
                adapter.removeItem(position);

                // The row is removed from the database only when the snackbar goes away without an undo
                Snackbar snackbar = Snackbar.make(viewHolder.itemView, R.string.deleted_from_favorites, Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.cancel, view -> {
                    // Clearing the pending id makes the following onDismissed skip the database
                    // delete.
                    pendingDeleteVoucherId = 0;
                    adapter.restoreItem(position, checkout);
                });
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Runs for every kind of dismissal, including timeout, a swipe or another
                        // snackbar replacing this one, unless undo has cleared the id.
                        if (pendingDeleteVoucherId != 0) {
                            String where = "voucher_id=" + pendingDeleteVoucherId;
                            database.delete("favorites", where, null);

                            // When the last row is gone, the empty view is shown; the scroll view
                            // is left visible here.
                            long itemCount = DatabaseUtils.queryNumEntries(database, "favorites");
                            if (itemCount == 0) {
                                findViewById(R.id.empty).setVisibility(View.VISIBLE);
                            }
                        }

                        bottomNav.animate()
                                .translationY(0)
                                .alpha(1.0f)
                                .setListener(null);
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        // The pending id is set when the snackbar appears, not at swipe time, and
                        // all swipes share this single field.
                        pendingDeleteVoucherId = checkout.getVoucherId();

                        super.onShown(snackbar);
                        bottomNav.animate()
                                .translationY(bottomNav.getHeight())
                                .alpha(1.0f)
                                .setListener(null);
                    }
                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Draws the danger-colored background and delete icon behind the row as it moves;
                // super then moves the row itself.
                new SwipeBackgroundDecorator.SwipeBackgroundBuilder(context, c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.danger))
                        .setIcon(R.drawable.ic_delete_forever_white_24dp)
                        .build()
                        .draw();
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recycler);
    }

    private void showDeleteAllDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(context);
        dialogBuilder.setTitle(R.string.delete_all)
                .setMessage(getString(R.string.clear_favorite_message))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .setPositiveButton(R.string.yes, (dialog, which) -> deleteAllFavorites(dialog, which))
                .show();
    }

    private void deleteAllFavorites(DialogInterface dialog, int which) {
        // A null where clause deletes every row, so the relaunch below starts from an empty table
        // and shows the empty view.
        database.delete("favorites", null, null);
        AppToast.makeToast(context, getString(R.string.favorites_deleted_all), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();

        startActivity(getIntent().putExtra("animation", ""));
        finish();
    }

    private void loadFavoriteIds() {
        // Rows are sorted by last_order ascending, then id descending, and this order becomes the
        // page order.
        Cursor favorites = database.rawQuery("select * from favorites order by last_order, id desc", null);
        int count = favorites.getCount();
        // The loop runs count times from the first row, so an empty table adds nothing.
        favorites.moveToFirst();
        for (int i = 0; i < count; i++) {
            favoriteIds.add(favorites.getInt(favorites.getColumnIndex("voucher_id")));
            favorites.moveToNext();
        }

        favorites.close();
    }

    private void loadNextPage() {
        // No request is sent when there are no favorites, so neither response callback runs.
        if (favoriteIds.size() == 0) {
            return;
        }

        int startIndex = 0;
        int itemCount = favoriteIds.size();
        // A copy of the previous page's ids, restored on failure so that the retry computes the
        // same startIndex.
        final ArrayList<Integer> previousIds = new ArrayList<>(loadedIds);
        if (loadedIds.size() != 0) {
            // The next page starts just after the previous page's last id, for example index 9
            // gives 10; an id no longer in the list gives -1 + 1 = 0.
            startIndex = favoriteIds.indexOf(loadedIds.get(loadedIds.size() - 1)) + 1;
            loadedIds.clear();
        }

        StringBuilder idsList = new StringBuilder();
        // Takes up to pageSize ids from startIndex and skips indexes past the end, so with 23 ids
        // and start 20 the page has 3 ids.
        for (int i = startIndex; i < startIndex + pageSize; i++) {
            if (i < itemCount) {
                if (loadedIds.size() < pageSize) {
                    loadedIds.add(favoriteIds.get(i));
                    // Each id is preceded by a comma, so the string always begins with one, as in
                    // ",5,8,13".
                    idsList.append(",").append(favoriteIds.get(i));
                }
                else {
                    break;
                }
            }
        }

        Map<String, String> params = session.getDefaultParams();
        params.put("requests[vouchers_by_id][id]", idsList.toString());
        apiClient.request(session.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // The shimmer placeholder covers only the first load, so only page 1 stops and
                // hides it.
                if (page == 1) {
                    ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmer);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }

                boolean loaded = false;
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Two success flags are checked: the outer one for the whole request and the
                    // one inside vouchers_by_id for that sub-request, each with its own message.
                    if (jsonResponse.getBoolean("success")) {
                        if (jsonResponse.getJSONObject("vouchers_by_id").getBoolean("success")) {
                            // loaded turns true before the results are parsed, so a JSON error
                            // partway through the loop still keeps this page as loaded.
                            loaded = true;
                            JSONArray array = jsonResponse.getJSONObject("vouchers_by_id").getJSONArray("results");
                            Map<String, String> descriptions = new HashMap<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject voucherJson = array.getJSONObject(i);
                                // A returned voucher whose id was not in this page's request has
                                // its favorites row deleted, yet it is still added to the list
                                // below.
                                if (!loadedIds.contains(voucherJson.getInt("id"))) {
                                    String where = "voucher_id=" + voucherJson.getInt("id");
                                    database.delete("favorites", where, null);
                                }
                                // Descriptions are keyed by the id as a string and passed to the
                                // session in a single call, only when at least one was found.
                                if (voucherJson.has("description")) {
                                    descriptions.put(String.valueOf(voucherJson.getInt("id")), voucherJson.getString("description"));
                                }

                                Checkout checkout = Checkout.fromJson(voucherJson);
                                adapter.addItem(checkout);
                            }

                            if (descriptions.size() > 0) {
                                session.setProductDescriptions(descriptions);
                            }
                        }
                        else {
                            ErrorDialog.showError(context, jsonResponse.getJSONObject("vouchers_by_id").getString("message"), false);
                        }
                    }
                    else {
                        ErrorDialog.showError(context, jsonResponse.getString("message"), false);
                    }
                }
                catch (JSONException jsonException) {
                    ErrorDialog.showError(context, jsonException.getMessage(), false);
                }
                // A refused page is requested again on the next scroll, as after onError.
                if (!loaded) {
                    loadedIds = previousIds;
                    page--;
                }

                // Both callbacks end the same way: clear loading so the next scroll can load,
                // bring back the bottom navigation and hide the progress bar.
                loading = false;
                bottomNav.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(null);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                // As in onSuccess, the shimmer is stopped only for the first page, and the error
                // is shown without closing the screen.
                if (page == 1) {
                    ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmer);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }

                ErrorDialog.showError(context, error, false);
                // The failed page is requested again on the next scroll.
                loadedIds = previousIds;
                page--;

                loading = false;
                bottomNav.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setListener(null);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
