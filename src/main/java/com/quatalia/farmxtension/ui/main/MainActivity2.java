/*
 * Hosts three tabs (dashboard, account, setting) in one container and switches between them from a
 * bottom navigation bar. onCreate injects and attaches the presenter and starts its setup work.
 * The navigation listener then swaps fragments through showTab. onAttachFragment makes this
 * activity the click listener of the account and setting fragments, and onClick handles logout and
 * the metadata download. The presenter stays attached from onCreate until onDestroy.
 */
package com.quatalia.farmxtension.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quatalia.farmxtension.KtvSettingModule;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvSettingWorker;
import com.quatalia.farmxtension.ui.base.BaseActivity;

import javax.inject.Inject;

/**
 * The launcher: hosts the home (dashboard), account and setting tabs and answers their clicks.
 * The dashboard's permission requests go through the fragment itself, so their results reach it
 * without the host.
 */
public class MainActivity2 extends BaseActivity implements MainMvpView, View.OnClickListener {

    /**
     * Fragment tags, one per tab, given to the container fragment on each swap.
     */
    static final String TAG_HOME = "home";
    static final String TAG_ACCOUNT = "account";
    static final String TAG_SETTING = "setting";

    @Inject
    MainPresenter mPresenter;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity2.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Injection must come before attachView, since mPresenter is null until then.
        activityComponent().inject(this);
        mPresenter.attachView(this);
        // These presenter calls need the view attached first, so their order after attachView
        // matters.
        mPresenter.triggerMigration();
        mPresenter.setupFreshDeskUser();
        mPresenter.setupChat();

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // Returning true marks the tapped item as selected in the bar.
        navigation.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });
        // Only on first creation: after recreation the fragment manager restores the shown tab
        // itself, and replacing it again would throw away that restored fragment. Selecting the
        // item fires the listener, which shows the dashboard.
        if (savedInstanceState == null) {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for every attached fragment, restored ones included, so the click listener is wired
        // again after recreation.
        if (fragment instanceof AccountFragment) {
            ((AccountFragment) fragment).setOnClickListener(this);
        } else if (fragment instanceof SettingFragment) {
            ((SettingFragment) fragment).setOnClickListener(this);
        }
    }

    private void showTab(int itemId) {
        Fragment fragment;
        String tag;
        if (itemId == R.id.navigation_setting) {
            fragment = new SettingFragment();
            tag = TAG_SETTING;
        } else if (itemId == R.id.navigation_account) {
            fragment = new AccountFragment();
            tag = TAG_ACCOUNT;
        } else {
            fragment = new DashboardFragment();
            tag = TAG_HOME;
        }
        // A new fragment replaces the current one on each tap, so a tab's state is not kept when
        // switching away and back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commit();
    }

    @Override
    public void onClick(View view) {
        // Only logout and init-metadata clicks are handled; clicks from every other row are
        // ignored here.
        if (view.getId() == R.id.btn_account_logout) {
            confirmLogout();
        } else if (view.getId() == R.id.btn_init_metadata) {
            // Passes the server URL and the SyncKtvSettingWorker class to
            // DownloadDataWorker.request.
            DownloadDataWorker.request(KtvSettingModule.getServerUrl(), SyncKtvSettingWorker.class);
        }
    }

    /** Warns about data not yet sent; on OK backs the database up, wipes the user's data and closes. */
    void confirmLogout() {
        // Counted when the dialog is built; the message shows this number, e.g. 3 unsent items
        // give the unsynced text with 3.
        long unsynced = mPresenter.countUnsyncedData();
        String message = unsynced > 0
                ? getString(R.string.logout_msg_unsynced, unsynced)
                : getString(R.string.logout_msg_confirm);
        new AlertDialog.Builder(this)
                .setTitle(R.string.logout_title)
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Data is wiped only after the backup succeeds; on failure nothing is cleared
                    // and the activity stays open with an error.
                    if (mPresenter.doBackupLogout()) {
                        mPresenter.clearAllData();
                        finish();
                    } else {
                        showError(getString(R.string.logout_msg_backup_failed));
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Detaching before super keeps the presenter from holding on to a destroyed view.
        mPresenter.detachView();
        super.onDestroy();
    }
}
