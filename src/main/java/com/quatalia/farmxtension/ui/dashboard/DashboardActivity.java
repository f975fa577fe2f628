package com.quatalia.farmxtension.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.main.DashboardFragment;

/**
 * The dashboard screen that the "Menu Dashboard" tile opens: the dashboard on its own, without
 * the launcher's tabs.
 */
public class DashboardActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.dashboard_container, new DashboardFragment())
                    .commit();
        }
    }
}
