package com.quatalia.farmxtension.ui.dashboard;

import android.content.Context;
import android.content.Intent;

import com.quatalia.farmxtension.ui.base.BaseActivity;

/**
 * The dashboard screen that the "Menu Dashboard" tile opens.
 */
public class DashboardActivity extends BaseActivity {

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DashboardActivity.class);
    }
}
