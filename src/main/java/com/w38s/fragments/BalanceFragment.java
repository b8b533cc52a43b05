/*
 * Shows a paged balance history and writes the account balance into a text view that belongs to
 * the host activity. onCreateView builds the views and asks for page 1. A scroll listener raises
 * page and calls loadHistory when the end of the list comes into view. Pull-to-refresh and the
 * refresh button both go through reset, which starts again at page 1 with a new adapter.
 * loadHistory posts the params map with the filter, the date range and the page, and its callbacks
 * fill the adapter and switch between the shimmer placeholder, the list and the info layout. The
 * page, loading and totalPages fields are shared by the scroll listener, reset and both callbacks.
 */
package com.w38s.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvenix.R;
import com.w38s.adapters.BalanceAdapter;
import com.w38s.data.AppSession;
import com.w38s.models.BalanceItem;
import com.w38s.models.DateRange;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.HttpHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceFragment extends Fragment {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView accountBalance;
    private BalanceAdapter adapter;
    private ShimmerFrameLayout shimmer;
    private LinearLayout layoutInfo;
    private View rootView;
    private AppSession session;
    /**
     * Taken from the session in onCreateView and reused by every loadHistory call. Since filter
     * and dateRange are final, the keys added on each call carry the same values every time,
     * except the page.
     */
    private Map<String, String> params;

    private final String filter;
    private final DateRange dateRange;
    /**
     * page counts from 1. totalPages comes from the server's "pages" and stays 0 until the first
     * answer, so before then page < totalPages (1 < 0) is false and scrolling cannot ask for more.
     */
    private int page, totalPages, totalItemCount, lastVisible;
    /**
     * True while a later page is in flight. It is set by the scroll listener and cleared by both
     * callbacks and by reset.
     */
    private boolean loading;
    /**
     * With a threshold of 1, a list of 20 rows asks for more once position 19 is visible, because
     * 20 <= 19 + 1.
     */
    private final int threshold = 1;

    private void loadHistory() {
        if (getActivity() == null) return;
        // Only the first page swaps the list for the shimmer placeholder; later pages keep the
        // rows on screen while more load.
        if (page == 1) {
            if (!shimmer.isShimmerStarted()) shimmer.stopShimmer();
            recyclerView.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.GONE);
            shimmer.setVisibility(View.VISIBLE);
        }

        // An empty date string means that bound is left out of the request, and the "all" filter
        // sends no type key.
        if (!dateRange.getDateFrom().isEmpty()) params.put("requests[balance_history][dari_tanggal]", dateRange.getDateFrom());
        if (!dateRange.getDateTo().isEmpty()) params.put("requests[balance_history][ke_tanggal]", dateRange.getDateTo());
        if (!filter.equals("all")) params.put("requests[balance_history][jenis]", filter);
        params.put("requests[balance_history][page]", String.valueOf(page));
        // Asks for the balance alongside the history; onSuccess reads it as the "balance" object.
        params.put("requests[0]", "balance");

        // A refresh gives a new adapter; an answer for the one before it is dropped.
        final BalanceAdapter requestAdapter = adapter;
        new HttpHelper(getActivity()).request(session.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {

            @Override
            public void onError(@Nullable String error) {
                // The return comes before loading is cleared, so an answer meant for an old
                // adapter cannot clear the flag that the current list depends on.
                if (requestAdapter != adapter) return;
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                loading = false;
                // The views are still referenced after the fragment leaves its activity, so
                // everything past this point is skipped once getActivity is null.
                if (getActivity() == null) return;

                // When the first page fails, the info layout is shown instead of an empty list.
                if (page == 1 && getContext() != null) {
                    shimmer.stopShimmer();
                    shimmer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layoutInfo.setVisibility(View.VISIBLE);
                }

                ErrorDialog.showError(getContext(), error, false);
                // Page 2 and later hid the bottom navigation and showed the progress bar when they
                // started, so they are restored here, and the page is asked for again on the next scroll.
                if (page > 1) {
                    page--;
                    ((BottomNavigationView) getActivity().findViewById(R.id.navigation_bottom))
                            .animate().translationY(0).alpha(1).setListener(null);
                    getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response) {
                if (requestAdapter != adapter) return;
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                loading = false;
                if (getActivity() == null) return;
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);

                // Becomes true as soon as the server reports success, even with no rows or a later
                // parse failure, so such a page is not asked for again.
                boolean loaded = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        loaded = true;
                        JSONObject balanceHistory = json.getJSONObject("balance_history");
                        JSONObject balance = json.getJSONObject("balance");
                        // Replaced on every page, so it shows the balance from the latest answer.
                        accountBalance.setText(balance.getJSONObject("results").getString("balance_str"));

                        // Refreshed from each answer, so the scroll listener always compares page
                        // against the server's latest count.
                        totalPages = balanceHistory.getInt("pages");
                        JSONArray results = balanceHistory.getJSONArray("results");
                        // An empty first page shows the info layout; an empty later page changes
                        // nothing on screen.
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject item = results.getJSONObject(i);
                                BalanceItem balanceItem = new BalanceItem();
                                balanceItem.setId(item.getInt("id"));
                                balanceItem.setDebit(item.getString("debet"));
                                balanceItem.setCredit(item.getString("kredit"));
                                balanceItem.setFinalBalance(item.getString("saldo_akhir"));
                                balanceItem.setDescription(item.getString("keterangan"));
                                balanceItem.setDate(item.getString("tanggal"));
                                // Rows are appended, so pages stack in the order their answers
                                // arrive.
                                adapter.addItem(balanceItem);
                            }
                            if (page == 1) {
                                layoutInfo.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else if (page == 1) {
                            recyclerView.setVisibility(View.GONE);
                            layoutInfo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (page == 1 && getContext() != null) {
                            recyclerView.setVisibility(View.GONE);
                            layoutInfo.setVisibility(View.VISIBLE);
                        }
                        ErrorDialog.showError(getContext(), json.getString("message"), true);
                    }
                } catch (JSONException e) {
                    if (page == 1 && getContext() != null) {
                        recyclerView.setVisibility(View.GONE);
                        layoutInfo.setVisibility(View.VISIBLE);
                    }
                    ErrorDialog.showError(getContext(), e.getMessage(), false);
                }

                // Later pages moved the bottom navigation out of view and showed the progress bar,
                // so both are put back whatever the outcome.
                if (page > 1) {
                    ((BottomNavigationView) getActivity().findViewById(R.id.navigation_bottom))
                            .animate().translationY(0).alpha(1).setListener(null);
                    getActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // A refused later page is asked for again on the next scroll, as after onError.
                    if (!loaded) page--;
                }
            }
        });
    }

    private void onRefreshClicked(View view) {
        // Showing the spinner also makes the scroll listener skip loading until an answer stops
        // it.
        swipeRefresh.setRefreshing(true);
        reset();
    }

    public BalanceFragment(@NonNull String filter, @NonNull DateRange dateRange) {
        // A filter of "all" sends no type filter, and empty dates send no date bounds.
        this.filter = filter;
        this.dateRange = dateRange;
    }

    /**
     * Used when the system recreates the fragment: the whole history, as the balance screen asks.
     */
    public BalanceFragment() {
        this("all", new DateRange("", ""));
    }

    /**
     * Clears paging state and starts over from page 1 with a fresh adapter. The new adapter is
     * created before loadHistory so the incoming rows land in it. A later page still loading is
     * dropped, so the bottom navigation and progress bar it changed are restored.
     */
    private void reset() {
        page = 1;
        loading = false;
        totalPages = 0;
        lastVisible = 0;
        totalItemCount = 0;
        ((BottomNavigationView) requireActivity().findViewById(R.id.navigation_bottom))
                .animate().translationY(0).alpha(1).setListener(null);
        requireActivity().findViewById(R.id.progressBar).setVisibility(View.GONE);
        layoutInfo.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // Started before loadHistory, whose page 1 branch only makes the shimmer visible.
        shimmer.startShimmer();
        // The new adapter breaks the identity check in pending callbacks, so their answers are
        // ignored.
        adapter = new BalanceAdapter();
        loadHistory();
        // Clearing the adapter first makes the list let go of the old one before the new, empty
        // one is attached.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view tree lets the list, adapter and paging carry on instead of
        // starting over.
        if (rootView != null) return rootView;
        page = 1;
        loading = false;
        totalPages = 0;
        lastVisible = 0;
        totalItemCount = 0;
        rootView = inflater.inflate(R.layout.balance_fragment, container, false);

        session = AppSession.getInstance(getContext());
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        params = session.getDefaultParams();

        // The balance view is looked up in the activity's layout, not in the fragment's own.
        if (getActivity() != null) accountBalance = getActivity().findViewById(R.id.accountBalance);

        shimmer = rootView.findViewById(R.id.shimmer);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutInfo = rootView.findViewById(R.id.layoutInfo);
        adapter = new BalanceAdapter();

        // Rows go into the adapter field, so it does not matter that the adapter is attached to
        // the list only afterwards.
        loadHistory();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (getActivity() == null) return;
                // The counts are kept current even during a refresh, but no page is requested
                // while the spinner shows.
                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                if (swipeRefresh.isRefreshing()) return;

                // Load the next page once the end of the list comes into view
                if (page < totalPages && !loading && totalItemCount <= lastVisible + threshold) {
                    // loading is set before the request so later scroll events cannot ask for the
                    // same page twice. page is raised first so the request asks for the next page,
                    // and the callbacks lower it again if that page fails.
                    loading = true;
                    page++;

                    getActivity().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.navigation_bottom);
                    // Slides the bottom navigation down by its own height while the page loads;
                    // the callbacks move it back to 0.
                    bottomNavigationView.animate().translationY(bottomNavigationView.getHeight()).alpha(1).setListener(null);
                    loadHistory();
                }
            }
        });

        // A swipe calls reset directly because the layout already shows its own spinner.
        swipeRefresh.setOnRefreshListener(this::reset);
        rootView.findViewById(R.id.buttonRefresh).setOnClickListener(this::onRefreshClicked);
        return rootView;
    }
}
