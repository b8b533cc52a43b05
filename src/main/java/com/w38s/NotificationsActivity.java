/*
 * Shows notifications in three tabs and offers bulk actions from the options menu. Each tab is a
 * NotificationsFragment given this activity and a number, paired in order with the all, unread and
 * already_read titles. Marking as read and deleting both post the session's default parameters to
 * the server behind a blocking dialog. On success each restarts the activity from its own intent,
 * so every tab reloads.
 */
package com.w38s;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zenvenix.R;
import com.w38s.adapters.TabPagerAdapter;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.fragments.NotificationsFragment;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;
import com.w38s.views.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends BaseActivity {

    /**
     * The dialog's radio group picks the scope; cancel does nothing, and the selection is only
     * read when confirm is pressed.
     */
    private void showDeleteDialog() {
        View deleteDialogView = View.inflate(context, R.layout.notifications_delete_dialog, null);
        RadioGroup rbGroup = deleteDialogView.findViewById(R.id.type);
        new MaterialAlertDialogBuilder(context)
        .setView(deleteDialogView)
        .setCancelable(false)
        .setNegativeButton(R.string.cancel, (dialog, which) -> {})
        .setPositiveButton(R.string.confirm, (dialog, which) -> {
            onDeleteConfirmed(rbGroup, dialog, which);
        })
        .show();
    }

    /**
     * type is all or already_read and is added to the default params; success shows a toast and
     * restarts the screen, while a false flag or bad JSON shows the server or parser message.
     */
    private void deleteNotifications(String type) {
        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(context)
        .setMessage(getString(R.string.processing))
        .setCancelable(false)
        .build();
        dialog.show();

        Map<String, String> args = sessionManager.getDefaultParams();
        args.put("type", type);
        new HttpHelper(this).request(sessionManager.getApiUrl("delete-notifications"), args, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                ErrorDialog.showError(context, errorMessage, false);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if(jsonResponse.getBoolean("success")) {
                        AppToast.makeToast(context, getString(R.string.all_notifications_deleted), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();

                        // Relaunching with the same intent and finishing this instance rebuilds
                        // all three fragments so they reload their lists.
                        startActivity(getIntent());
                        finish();
                    } else {
                        ErrorDialog.showError(context, jsonResponse.getString("message"), false);
                    }
                } catch(JSONException ex) {
                    ErrorDialog.showError(context, ex.getMessage(), false);
                }
            }
        });
    }

    private void onDeleteConfirmed(RadioGroup rbGroup, DialogInterface dialog, int which) {
        // Any selection other than the all button, including none, sends already_read.
        String deleteType = rbGroup.getCheckedRadioButtonId() == R.id.all ? "all" : "already_read";
        deleteNotifications(deleteType);
    }

    /**
     * Sends only the default session params, with the same dialog, toast and restart handling as
     * deleteNotifications.
     */
    private void markAllAsRead() {
        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(context)
        .setMessage(getString(R.string.processing))
        .setCancelable(false)
        .build();
        dialog.show();

        Map<String, String> args = sessionManager.getDefaultParams();
        new HttpHelper(this).request(sessionManager.getApiUrl("notifications-mark-as-read"), args, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                ErrorDialog.showError(context, errorMessage, false);
            }

            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if(jsonResponse.getBoolean("success")) {
                        AppToast.makeToast(context, getString(R.string.all_notifications_mark_as_read), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();
                        startActivity(getIntent());
                        finish();
                    } else {
                        ErrorDialog.showError(context, jsonResponse.getString("message"), false);
                    }
                } catch(JSONException ex) {
                    ErrorDialog.showError(context, ex.getMessage(), false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        ViewPager2 viewPager = findViewById(R.id.pager);
        TabLayout tabs = findViewById(R.id.tabs);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
        adapter.addFragment(new NotificationsFragment(this, 2), getString(R.string.all));
        adapter.addFragment(new NotificationsFragment(this, 0), getString(R.string.unread));
        adapter.addFragment(new NotificationsFragment(this, 1), getString(R.string.already_read));
        viewPager.setAdapter(adapter);

        // Tab titles come from the adapter in the order the fragments were added.
        new TabLayoutMediator(tabs, viewPager, (tab, position) -> {
            tab.setText(adapter.getTitle(position));
        }).attach();

        // The TabLayout's first child is the tab strip and each of its children is one tab view;
        // walking them after attach, once the mediator has created the tabs, sets the bold tab
        // typeface on every label.
        ViewGroup viewGroup = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0, j = viewGroup.getChildCount(); i < j; i++) {
            ViewGroup tabLayout = (ViewGroup) viewGroup.getChildAt(i);
            for (int i2 = 0, j2 = tabLayout.getChildCount(); i2 < j2; i2++) {
                View tabChildAt = tabLayout.getChildAt(i2);
                if (tabChildAt instanceof TextView) {
                    ((TextView) tabChildAt).setTypeface(getTabTypeface(), Typeface.BOLD);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; other items, such as the up button, go to the
        // superclass.
        if(item.getItemId() == R.id.mark_as_read) {
            this.markAllAsRead();
            return true;
        } else if(item.getItemId() == R.id.delete_all) {
            this.showDeleteDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
