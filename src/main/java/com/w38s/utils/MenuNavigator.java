/*
 * Maps a bottom navigation item's id to an activity and starts it from the given context.
 */
package com.w38s.utils;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.w38s.DepositActivity;
import com.w38s.FavoritesActivity;
import com.w38s.NotificationsActivity;
import com.w38s.StartupActivity;
import com.zenvenix.R;

// opens the screen of a bottom navigation item
public class MenuNavigator {
    public static void navigate(Context context, MenuItem item) {
        Class<?> screen;
        int id = item.getItemId();
        // Ids other than favourite, balance and notification all fall back to StartupActivity.
        if (id == R.id.navb_favorite) screen = FavoritesActivity.class;
        else if (id == R.id.navb_balance) screen = DepositActivity.class;
        else if (id == R.id.navb_notification) screen = NotificationsActivity.class;
        else screen = StartupActivity.class;
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing copy of the target
        // instead of stacking a new one on top.
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
