/*
 * Shows a paged list of notifications for one status inside a NestedScrollView that holds the
 * RecyclerView. onCreateView wires the list and asks for page 1 through loadNotifications. Later
 * pages are asked for by one of two paths: onScrollChanged when the scroll view reaches its
 * bottom, or a RecyclerView listener while the list is no taller than the scroll view. Both paths
 * set loading, show the progress bar and post a page increment plus a request. Tapping a row opens
 * a dialog with its text and icon, and an unread row is also marked read on the server.
 * resetPaging leaves loading true, so no next page starts until page 1's answer clears it.
 */
package com.w38s.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.zenvenix.R;
import com.w38s.adapters.NotificationAdapter;
import com.w38s.data.AppSession;
import com.w38s.models.NotificationItem;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.HttpHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;
    private NotificationAdapter adapter;
    private View rootView;
    private AppSession session;
    private HttpHelper http;
    /**
     * Read from the arguments in onCreateView and sent with every page request.
     */
    private int status;
    private int page;
    private int totalPages;
    private boolean loading;
    private int threshold;
    private int totalItemCount, lastVisible;

    private void loadNotifications() {
        Map<String, String> postFields = session.getDefaultParams();
        postFields.put("requests[notifications][status]", String.valueOf(status));
        postFields.put("requests[notifications][page]", String.valueOf(page));

        HttpHelper.ResponseCallback callback = new HttpHelper.ResponseCallback() {
            @Override public void onSuccess(String response) {
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                // The full-screen progress layout covers only the first page; later pages use the
                // small progress bar.
                if (page == 1) rootView.findViewById(R.id.progressLayout).setVisibility(View.GONE);

                boolean loaded = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        loaded = true;
                        totalPages = json.getJSONObject("notifications").getInt("pages");
                        JSONArray results = json.getJSONObject("notifications").getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject object = results.getJSONObject(i);
                            NotificationItem item = new NotificationItem();
                            item.setId(object.getInt("id"));
                            item.setTitle(object.getString("title"));
                            item.setMessage(object.getString("message"));
                            item.setLink(object.getString("link"));
                            item.setAlreadyRead(object.getBoolean("is_already_read"));
                            item.setFeedback(object.getBoolean("is_feedback"));
                            item.setForAdmin(object.getBoolean("is_for_admin"));
                            item.setDate(object.getString("date"));
                            adapter.addItem(item);
                        }
                        // An empty first page shows the info layout; an empty later page adds
                        // nothing.
                        if (page == 1 && results.length() == 0) rootView.findViewById(R.id.layoutInfo).setVisibility(View.VISIBLE);
                    }
                    else ErrorDialog.showError(getContext(), json.getString("message"), false);
                }
                catch (JSONException e) { ErrorDialog.showError(getContext(), e.getMessage(), false); }
                // A refused later page is asked for again on the next scroll, as after onError.
                if (!loaded && page > 1) page--;
                // Cleared after every answer. This is also where the true value set by resetPaging
                // is first cleared, which opens the way to page 2.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override public void onError(@Nullable String error) {
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);

                // A failed first page only hides its progress layout. A failed later page is
                // stepped back so the same page is asked for on the next scroll.
                if (page == 1) rootView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
                else page--;

                ErrorDialog.showError(getContext(), error, false);
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        };

        http.request(session.getApiUrl("get"), postFields, callback);
    }

    /**
     * The dialog and button index are not read; the parameters only match the button listener's
     * shape.
     */
    private void openNotification(@NonNull NotificationItem item, @Nullable DialogInterface dialog, int i) {
        session.openUrl(item.getLink());
    }

    private void loadNextPage() {
        // Scrolls the scroll view to its bottom before the next page is asked for.
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
        page++;
        loadNotifications();
    }

    private void showNotificationDialog(View item, int position) {
        NotificationItem notification = adapter.getItem(position);
        // The tapped row's view is found by position to copy its icon. newDrawable gives the
        // dialog its own Drawable built from the row's shared state.
        View iconView = layoutManager.findViewByPosition(position);
        iconView = iconView.findViewById(R.id.icon);
        ImageView iconImage = (ImageView) iconView;
        View dialogView = View.inflate(getContext(), R.layout.dialog_text, null);
        ImageView image = dialogView.findViewById(R.id.icon);
        image.setImageDrawable(iconImage.getDrawable().getConstantState().newDrawable());
        ((TextView) dialogView.findViewById(R.id.title)).setText(notification.getTitle());
        ((TextView) dialogView.findViewById(R.id.subtitle)).setText(notification.getDate());
        ((TextView) dialogView.findViewById(R.id.message)).setText(notification.getMessage());
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(item.getContext());
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.close, (dialog, which) -> {});
        builder.setNegativeButton(R.string.goto_page, (dialog, which) -> openNotification(notification, dialog, which));
        builder.create().show();
        // Only unread rows are sent to the server, and the position travels with the request so
        // the answer updates that row.
        if (!notification.isAlreadyRead()) markAsRead(position, notification.getId());
    }

    private void onScrollChanged(@NonNull NestedScrollView scrollView, int scrollX, int scrollY, int oldX, int oldY) {
        // Scrolled fully down: with content 2400 pixels tall in an 1800 pixel viewport, the bottom
        // is reached at scrollY 600.
        boolean inBottom = scrollY == (scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight());
        if (inBottom) {
            totalItemCount = layoutManager.getItemCount();
            lastVisible = layoutManager.findLastVisibleItemPosition();
            // Same test as the balance list: with 20 rows and threshold 1, it passes once position
            // 19 is visible.
            if (page < totalPages && !loading && totalItemCount <= lastVisible + threshold) {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                // Posting runs the load after the current scroll event, once the progress bar has
                // been made visible.
                progressBar.post(this::loadNextPage);
            }
        }
    }

    private void onRefresh() {
        // A refresh is refused while a page loads, and the spinner is stopped at once.
        if (!loading) {
            // Paging goes back to page 1 with loading true, so neither scroll path fires until the
            // new first page answers.
            resetPaging();
            adapter.clear();
            rootView.findViewById(R.id.layoutInfo).setVisibility(View.GONE);
            rootView.findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
            loadNotifications();
        }
        else swipeRefresh.setRefreshing(false);
    }

    /**
     * Uses its own session lookup and HttpHelper; an error leaves the row shown as unread.
     */
    private void markAsRead(int position, int id) {
        if (getActivity() == null) return;
        AppSession session = AppSession.getInstance(getContext());
        Map<String, String> postFields = session.getDefaultParams();
        postFields.put("id", String.valueOf(id));
        new HttpHelper(getActivity()).request(session.getApiUrl("notifications-mark-as-read"), postFields, new HttpHelper.ResponseCallback() {
            @Override public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // The position captured when the dialog opened is used to update the row
                        // once the server confirms, unless a refresh has changed the rows since.
                        if (position >= adapter.getItemCount() || adapter.getItem(position).getId() != id) return;
                        NotificationItem notification = adapter.getItem(position);
                        notification.setAlreadyRead(true);
                        adapter.updateItem(notification, position);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
            }

            @Override public void onError(@Nullable String error) {

            }
        });
    }

    /**
     * The status is kept in the arguments, so the fragment the system recreates shows the same
     * notifications.
     */
    public NotificationsFragment(@NonNull Activity activity, int status) {
        // Runs the no-argument constructor first so the adapter, layout manager and paging are set
        // up the same way.
        this();
        Bundle arguments = new Bundle();
        arguments.putInt("status", status);
        setArguments(arguments);
    }

    public NotificationsFragment() {
        // Made once per fragment, so together with the kept rootView the rows survive when the
        // view is asked for again.
        adapter = new NotificationAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        resetPaging();
    }

    private void resetPaging() {
        page = 1;
        totalPages = 0;
        // loading starts true so neither scroll path loads a next page before page 1 answers.
        loading = true;
        // Lets a next page load when the visible end is within one row of the item count.
        threshold = 1;
        totalItemCount = 0;
        lastVisible = 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        session = AppSession.getInstance(getContext());
        http = new HttpHelper(requireActivity());
        // requireArguments throws when no arguments were set, so the status must come through the
        // arguments.
        status = requireArguments().getInt("status");
        rootView = inflater.inflate(R.layout.notifications_fragment, container, false);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView view = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);

        view.setLayoutManager(layoutManager);
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);
        adapter.setOnItemClickListener((item, position) -> showNotificationDialog(item, position));
        // The cast picks the NestedScrollView listener type for the lambda.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldX, oldY) -> onScrollChanged(scrollView, scrollX, scrollY, oldX, oldY));

        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void loadMore() {
                // Does the same work as loadNextPage, for the path driven by the RecyclerView's
                // own scroll events.
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                page++;
                loadNotifications();
            }

            // Keeps loading while the list is still shorter than the scroll container
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // While the list is no taller than the scroll view, the bottom-of-scroll path
                // cannot fire, so pages keep loading here until the list fills it.
                if (page < totalPages && !loading && view.getHeight() <= scrollView.getHeight()) {
                    loading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.post(this::loadMore);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this::onRefresh);
        // Asks for page 1 once per view tree, since the kept rootView returns before reaching this
        // line.
        loadNotifications();
        return rootView;
    }
}
