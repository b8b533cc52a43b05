/*
 * Hosts BalanceFragment in fragment_container with the "all" filter and an empty date range. It
 * sits under a plain toolbar, with the bottom navigation below.
 */
package com.w38s;

import android.os.Bundle;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.w38s.fragments.BalanceFragment;
import com.w38s.models.DateRange;
import com.w38s.utils.MenuNavigator;
import com.zenvenix.R;

// the balance screen: the account balance and its whole history (BalanceFragment fills both)
public class DepositActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_activity);
        // Calls setSupportActionBar directly rather than setToolbar, so this screen shows no up
        // arrow.
        setSupportActionBar(findViewById(R.id.toolbar));

        // balance is this screen: it stays selected, the other items open their screens
        BottomNavigationView bottomNav = findViewById(R.id.navigation_bottom);
        bottomNav.getMenu().findItem(R.id.navb_balance).setChecked(true);
        bottomNav.setOnItemSelectedListener(item -> {
            if (item.getItemId() != R.id.navb_balance) {
                MenuNavigator.navigate(context, item);
            }
            // Returning false keeps the tapped item from being drawn as selected, so balance stays
            // checked while the other screen opens.
            return false;
        });

        // the fragment reaches accountBalance, progressBar and navigation_bottom of this layout
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new BalanceFragment("all", new DateRange("", "")))
                .commit();
    }
}
