/*
 * Connects AccountFragment's view fields to the widgets of an inflated layout, and later
 * disconnects them. The constructor looks up each widget by resource id inside the given root
 * view, assigns it to the matching field on the fragment, and keeps the fragment in a private
 * field. unbind then sets every one of those fields back to null and drops the fragment reference,
 * so it can run only once per binding; a second call throws. The fragment's fields are only valid
 * between construction and unbind.
 */
package com.quatalia.farmxtension.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatalia.farmxtension.R;

public class AccountFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; unbind sets it to null, which is how a repeated
   * unbind is detected.
   */
  private AccountFragment target;

  /**
   * Must run on the UI thread with source already holding the account layout. If any id is
   * missing, or is found with a different widget class, the lookup throws and binding stops,
   * leaving the earlier fields set.
   */
  @UiThread
  public AccountFragment_ViewBinding(AccountFragment target, View source) {
    this.target = target;

    // The quoted text names the field and is used only in the exception message when the lookup
    // fails.
    target.mScanView = Utils.findRequiredViewAsType(source, R.id.btn_account_scan, "field 'mScanView'", LinearLayout.class);
    target.mLogoutView = Utils.findRequiredViewAsType(source, R.id.btn_account_logout, "field 'mLogoutView'", LinearLayout.class);
    target.mChangePwdView = Utils.findRequiredViewAsType(source, R.id.btn_account_change_pwd, "field 'mChangePwdView'", LinearLayout.class);
    target.mTermOfUseView = Utils.findRequiredViewAsType(source, R.id.btn_account_term_of_use, "field 'mTermOfUseView'", LinearLayout.class);
    target.mInitMeta = Utils.findRequiredViewAsType(source, R.id.btn_init_metadata, "field 'mInitMeta'", LinearLayout.class);
    target.mPrinterSetting = Utils.findRequiredViewAsType(source, R.id.btn_printer_setting, "field 'mPrinterSetting'", LinearLayout.class);
    target.mPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.btn_account_privacy, "field 'mPrivacyPolicy'", LinearLayout.class);
    target.mHelp = Utils.findRequiredViewAsType(source, R.id.btn_account_help, "field 'mHelp'", LinearLayout.class);
    target.mBtnSwitchAccount = Utils.findRequiredViewAsType(source, R.id.btn_account_switch_role, "field 'mBtnSwitchAccount'", LinearLayout.class);
    // Fetched as a plain View with no cast, so any widget type with this id is accepted.
    target.mSeparatorHelp = Utils.findRequiredView(source, R.id.sep_help, "field 'mSeparatorHelp'");
    target.mBtnExportCsv = Utils.findRequiredViewAsType(source, R.id.btn_account_export_db, "field 'mBtnExportCsv'", LinearLayout.class);
    target.mTxtVersionName = Utils.findRequiredViewAsType(source, R.id.txt_version_name, "field 'mTxtVersionName'", TextView.class);
    target.mSubheader = Utils.findRequiredViewAsType(source, R.id.sub_header, "field 'mSubheader'", RelativeLayout.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mUsername'", TextView.class);
    target.mAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mAddress'", TextView.class);
    target.mImpressum = Utils.findRequiredViewAsType(source, R.id.lay_account_impressum, "field 'mImpressum'", LinearLayout.class);
    target.mImageAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mImageAvatar'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mLayRevokeData = Utils.findRequiredViewAsType(source, R.id.lay_account_revoke_data, "field 'mLayRevokeData'", LinearLayout.class);
    target.mRevokeDataView = Utils.findRequiredViewAsType(source, R.id.btn_account_revoke_data, "field 'mRevokeDataView'", LinearLayout.class);
    target.tv_role = Utils.findRequiredViewAsType(source, R.id.tv_role, "field 'tv_role'", TextView.class);
    target.btn_switch_role = Utils.findRequiredViewAsType(source, R.id.btn_switch_role, "field 'btn_switch_role'", ImageView.class);
    target.tvAccountHelpBadge = Utils.findRequiredViewAsType(source, R.id.tv_account_help_badge, "field 'tvAccountHelpBadge'", TextView.class);
    target.layout_logo_quatalia = Utils.findRequiredViewAsType(source, R.id.layout_logo_quatalia, "field 'layout_logo_quatalia'", LinearLayout.class);
    target.btn_change_phone = Utils.findRequiredViewAsType(source, R.id.btn_change_phone, "field 'btn_change_phone'", LinearLayout.class);
    target.vwChangePhone = Utils.findRequiredView(source, R.id.vwChangePhone, "field 'vwChangePhone'");
  }

  /**
   * Releases the widget references so the fragment does not keep the old view tree after the view
   * is gone.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and clearing the field first makes a second call hit the null check and
    // throw, instead of silently nulling again.
    AccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is cleared here, so a field added there needs a matching
    // line here.
    target.mScanView = null;
    target.mLogoutView = null;
    target.mChangePwdView = null;
    target.mTermOfUseView = null;
    target.mInitMeta = null;
    target.mPrinterSetting = null;
    target.mPrivacyPolicy = null;
    target.mHelp = null;
    target.mBtnSwitchAccount = null;
    target.mSeparatorHelp = null;
    target.mBtnExportCsv = null;
    target.mTxtVersionName = null;
    target.mSubheader = null;
    target.mUsername = null;
    target.mAddress = null;
    target.mImpressum = null;
    target.mImageAvatar = null;
    target.mToolbar = null;
    target.mLayRevokeData = null;
    target.mRevokeDataView = null;
    target.tv_role = null;
    target.btn_switch_role = null;
    target.tvAccountHelpBadge = null;
    target.layout_logo_quatalia = null;
    target.btn_change_phone = null;
    target.vwChangePhone = null;
  }
}
