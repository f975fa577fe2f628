/*
 * Shows the settings screen and forwards clicks on its rows to a listener supplied by the host.
 * onCreateView inflates the layout, binds the views, titles the toolbar and makes this fragment
 * the click listener of each row. onClick passes every click on to the listener set through
 * setOnClickListener, and onDestroyView releases the bindings.
 */
package com.quatalia.farmxtension.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatalia.farmxtension.R;

public class SettingFragment extends Fragment implements View.OnClickListener{
    /**
     * External handler for row clicks; while it is null, clicks are ignored.
     */
    private View.OnClickListener mClickListener;

    @BindView(R.id.btn_account_setting)
    LinearLayout mSettingView;

    @BindView(R.id.btn_init_metadata)
    LinearLayout mInitMeta;

    @BindView(R.id.btn_gps_accuracy)
    LinearLayout mGpsAccuracy;

    @BindView(R.id.btn_gps_mode)
    LinearLayout mGpsMode;

    @BindView(R.id.btn_account_export_db)
    LinearLayout mExportDb;

    @BindView(R.id.btn_account_import_db)
    LinearLayout mImportDb;

    @BindView(R.id.btn_restore_db)
    LinearLayout mRestoreDb;

    @BindView(R.id.btn_send_log_report)
    LinearLayout mSendLog;

    @BindView(R.id.btn_printer_setting)
    LinearLayout mPrinterSetting;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    private Unbinder mUnbinder;

    /**
     * Runs when a child fragment attaches and re-registers this fragment on the rows. It depends
     * on onCreateView having bound them; otherwise the fields are still null.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        mSettingView.setOnClickListener(this);
        mInitMeta.setOnClickListener(this);
        mExportDb.setOnClickListener(this);
        mImportDb.setOnClickListener(this);
        mSendLog.setOnClickListener(this);
        mGpsMode.setOnClickListener(this);
        mGpsAccuracy.setOnClickListener(this);
        mPrinterSetting.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the system adds it to
        // the container.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // The unbinder is kept so onDestroyView can clear the bound fields.
        mUnbinder = ButterKnife.bind(this, view);

        mToolbar.setTitle(getResources().getString(R.string.navi_lbl_setting));

        mSettingView.setOnClickListener(this);
        mInitMeta.setOnClickListener(this);
        mExportDb.setOnClickListener(this);
        mImportDb.setOnClickListener(this);
        mRestoreDb.setOnClickListener(this);
        mSendLog.setOnClickListener(this);
        mGpsMode.setOnClickListener(this);
        mGpsAccuracy.setOnClickListener(this);
        mPrinterSetting.setOnClickListener(this);

        mGpsMode.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields after the view is destroyed; calling it without a prior bind
        // would fail on the null unbinder.
        mUnbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

}
