/*
 * Fills SettingFragment's ten view fields from its inflated layout and nulls them again on unbind.
 * The constructor resolves every id inside source and throws if one is absent or is of another
 * widget class. unbind clears the same fields and the stored fragment, and throws if called a
 * second time.
 */
package com.quatalia.farmxtension.ui.main;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatalia.farmxtension.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fields; null once unbound.
   */
  private SettingFragment target;

  /**
   * Must be called on the UI thread with the settings layout already inflated into source.
   */
  @UiThread
  public SettingFragment_ViewBinding(SettingFragment target, View source) {
    this.target = target;

    target.mSettingView = Utils.findRequiredViewAsType(source, R.id.btn_account_setting, "field 'mSettingView'", LinearLayout.class);
    target.mInitMeta = Utils.findRequiredViewAsType(source, R.id.btn_init_metadata, "field 'mInitMeta'", LinearLayout.class);
    target.mGpsAccuracy = Utils.findRequiredViewAsType(source, R.id.btn_gps_accuracy, "field 'mGpsAccuracy'", LinearLayout.class);
    target.mGpsMode = Utils.findRequiredViewAsType(source, R.id.btn_gps_mode, "field 'mGpsMode'", LinearLayout.class);
    target.mExportDb = Utils.findRequiredViewAsType(source, R.id.btn_account_export_db, "field 'mExportDb'", LinearLayout.class);
    target.mImportDb = Utils.findRequiredViewAsType(source, R.id.btn_account_import_db, "field 'mImportDb'", LinearLayout.class);
    target.mRestoreDb = Utils.findRequiredViewAsType(source, R.id.btn_restore_db, "field 'mRestoreDb'", LinearLayout.class);
    target.mSendLog = Utils.findRequiredViewAsType(source, R.id.btn_send_log_report, "field 'mSendLog'", LinearLayout.class);
    target.mPrinterSetting = Utils.findRequiredViewAsType(source, R.id.btn_printer_setting, "field 'mPrinterSetting'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingFragment target = this.target;
    // Clearing target before the fields makes any repeat call throw here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Mirrors the constructor: every field it assigned is reset, so a field added there needs a
    // line here too.
    target.mSettingView = null;
    target.mInitMeta = null;
    target.mGpsAccuracy = null;
    target.mGpsMode = null;
    target.mExportDb = null;
    target.mImportDb = null;
    target.mRestoreDb = null;
    target.mSendLog = null;
    target.mPrinterSetting = null;
    target.mToolbar = null;
  }
}
