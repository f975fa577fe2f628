/*
 * Shows the signed-in user, the app version and a set of account rows. onCreateView binds the
 * views, fills the header and points each clickable row at this fragment. onClick passes every
 * click on unchanged to the one listener from setOnClickListener, which tells the rows apart by
 * view id. The bindings live from onCreateView until onDestroyView, when they are cleared.
 */
package com.quatalia.farmxtension.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.BuildConfig;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.model.User;

/**
 * Account screen: who is signed in, and rows whose clicks go to one external listener, set through
 * setOnClickListener.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until set; while null, clicks on the rows are dropped.
     */
    private View.OnClickListener mClickListener;

    @BindView(R.id.btn_account_scan)
    LinearLayout mScanView;
    @BindView(R.id.btn_account_logout)
    LinearLayout mLogoutView;
    @BindView(R.id.btn_account_change_pwd)
    LinearLayout mChangePwdView;
    @BindView(R.id.btn_account_term_of_use)
    LinearLayout mTermOfUseView;
    @BindView(R.id.btn_init_metadata)
    LinearLayout mInitMeta;
    @BindView(R.id.btn_printer_setting)
    LinearLayout mPrinterSetting;
    @BindView(R.id.btn_account_privacy)
    LinearLayout mPrivacyPolicy;
    @BindView(R.id.btn_account_help)
    LinearLayout mHelp;
    @BindView(R.id.btn_account_switch_role)
    LinearLayout mBtnSwitchAccount;
    @BindView(R.id.sep_help)
    View mSeparatorHelp;
    @BindView(R.id.btn_account_export_db)
    LinearLayout mBtnExportCsv;
    @BindView(R.id.txt_version_name)
    TextView mTxtVersionName;
    @BindView(R.id.sub_header)
    RelativeLayout mSubheader;
    @BindView(R.id.tv_username)
    TextView mUsername;
    @BindView(R.id.tv_address)
    TextView mAddress;
    @BindView(R.id.lay_account_impressum)
    LinearLayout mImpressum;
    @BindView(R.id.iv_avatar)
    ImageView mImageAvatar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lay_account_revoke_data)
    LinearLayout mLayRevokeData;
    @BindView(R.id.btn_account_revoke_data)
    LinearLayout mRevokeDataView;
    @BindView(R.id.tv_role)
    TextView tv_role;
    @BindView(R.id.btn_switch_role)
    ImageView btn_switch_role;
    @BindView(R.id.tv_account_help_badge)
    TextView tvAccountHelpBadge;
    @BindView(R.id.layout_logo_quatalia)
    LinearLayout layout_logo_quatalia;
    @BindView(R.id.btn_change_phone)
    LinearLayout btn_change_phone;
    @BindView(R.id.vwChangePhone)
    View vwChangePhone;

    /**
     * Kept so onDestroyView can clear the bound view fields.
     */
    private Unbinder mUnbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Must run before any bound field is read below, or they are still null.
        mUnbinder = ButterKnife.bind(this, view);

        mToolbar.setTitle(getResources().getString(R.string.navi_lbl_account));
        mTxtVersionName.setText(getString(R.string.account_lbl_version, BuildConfig.VERSION_NAME));

        // getUser may return null when nobody is signed in; each line below checks for that.
        User user = BoilerplateApplication.get(requireContext()).getComponent().dataManager().getUser();
        mUsername.setText(user == null ? getString(R.string.account_lbl_no_user) : user.name());
        mAddress.setText(user == null ? "" : user.districtName());
        // The address line is hidden both with no user and with an empty district name, so no
        // blank row is shown.
        mAddress.setVisibility(user == null || TextUtils.isEmpty(user.districtName()) ? View.GONE : View.VISIBLE);

        // Only these fourteen views forward clicks; other bound views such as mSubheader or
        // mSeparatorHelp get no click handler.
        for (View row : new View[]{mScanView, mLogoutView, mChangePwdView, mTermOfUseView, mInitMeta,
                mPrinterSetting, mPrivacyPolicy, mHelp, mBtnSwitchAccount, mBtnExportCsv, mImpressum,
                mRevokeDataView, btn_switch_role, btn_change_phone}) {
            row.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this every bound field is null, so no code may touch the views once the view is
        // destroyed.
        mUnbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // The clicked view itself is passed on, so the receiver branches on its id.
            mClickListener.onClick(v);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }
}
