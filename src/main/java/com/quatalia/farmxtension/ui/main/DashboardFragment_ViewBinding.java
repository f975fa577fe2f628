/*
 * Binds DashboardFragment's view fields to the widgets of its inflated layout and clears them
 * again. The constructor resolves each id inside source, casts it to the declared class and writes
 * the result straight into the fragment's field, while remembering the fragment. unbind nulls
 * those same fields and forgets the fragment, after which the object cannot be reused; a second
 * unbind throws.
 */
package com.quatalia.farmxtension.ui.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quatalia.farmxtension.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks the binding as already unbound.
   */
  private DashboardFragment target;

  /**
   * Call on the UI thread after the dashboard layout is inflated into source. Every listed id is
   * required, so a layout that lacks any of them, or holds one as another widget type, throws at
   * the first failing lookup.
   */
  @UiThread
  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    target.mMode = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mMode'", TextView.class);
    target.mFarmerNameView = Utils.findRequiredViewAsType(source, R.id.text_farmer_name, "field 'mFarmerNameView'", TextView.class);
    target.mViewAllTraining = Utils.findRequiredViewAsType(source, R.id.lblTrainingViewAll, "field 'mViewAllTraining'", TextView.class);
    target.lblCurrentWeatherViewAll = Utils.findRequiredViewAsType(source, R.id.lblCurrentWeatherViewAll, "field 'lblCurrentWeatherViewAll'", TextView.class);
    target.mViewAllVideo = Utils.findRequiredViewAsType(source, R.id.lblVideoViewAll, "field 'mViewAllVideo'", TextView.class);
    target.mViewAllAgent = Utils.findRequiredViewAsType(source, R.id.lblFieldAgentViewAll, "field 'mViewAllAgent'", TextView.class);
    target.mViewAllNews = Utils.findRequiredViewAsType(source, R.id.lblNewsViewAll, "field 'mViewAllNews'", TextView.class);
    target.mLayFieldAgent = Utils.findRequiredViewAsType(source, R.id.lay_field_agents, "field 'mLayFieldAgent'", LinearLayout.class);
    target.mLayManual = Utils.findRequiredViewAsType(source, R.id.lay_manual, "field 'mLayManual'", LinearLayout.class);
    target.mLayVideo = Utils.findRequiredViewAsType(source, R.id.lay_video, "field 'mLayVideo'", LinearLayout.class);
    target.mLayNews = Utils.findRequiredViewAsType(source, R.id.lay_news, "field 'mLayNews'", LinearLayout.class);
    // Bound as a ScrollView, so the widget with this id must be a ScrollView or a subclass of it.
    target.hsvNews = Utils.findRequiredViewAsType(source, R.id.hsv_news, "field 'hsvNews'", ScrollView.class);
    target.mLayEmptyNews = Utils.findRequiredViewAsType(source, R.id.lay_empty_news, "field 'mLayEmptyNews'", LinearLayout.class);
    target.mTxtDegreeView = Utils.findRequiredViewAsType(source, R.id.txt_degree, "field 'mTxtDegreeView'", TextView.class);
    target.mImgCloudView = Utils.findRequiredViewAsType(source, R.id.img_cloud, "field 'mImgCloudView'", ImageView.class);
    target.mTxtLocationView = Utils.findRequiredViewAsType(source, R.id.txt_location, "field 'mTxtLocationView'", TextView.class);
    target.mTxtWeatherReportView = Utils.findRequiredViewAsType(source, R.id.txt_weather_report, "field 'mTxtWeatherReportView'", TextView.class);
    target.tvGreeting = Utils.findRequiredViewAsType(source, R.id.tvGreeting, "field 'tvGreeting'", TextView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    // Field and id names differ here: the btnMore widget ends up in btnChatMore, and the quoted
    // text uses the field name.
    target.btnChatMore = Utils.findRequiredViewAsType(source, R.id.btnMore, "field 'btnChatMore'", ImageButton.class);
    target.lay_title_agen = Utils.findRequiredViewAsType(source, R.id.lay_title_agen, "field 'lay_title_agen'", RelativeLayout.class);
    target.btn_sync_all_data = Utils.findRequiredViewAsType(source, R.id.btn_sync_all_data, "field 'btn_sync_all_data'", ImageView.class);
    // Only the RecyclerView objects are bound; this binding sets no adapters or layout managers.
    target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
    target.rvManual = Utils.findRequiredViewAsType(source, R.id.rvManual, "field 'rvManual'", RecyclerView.class);
  }

  /**
   * Drops the references to the dashboard widgets so the fragment can outlive its view without
   * holding it.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local and cleared before the fields, so the check on the next call
    // sees null and throws IllegalStateException.
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same twenty-five fields assigned in the constructor, in the same order.
    target.mMode = null;
    target.mFarmerNameView = null;
    target.mViewAllTraining = null;
    target.lblCurrentWeatherViewAll = null;
    target.mViewAllVideo = null;
    target.mViewAllAgent = null;
    target.mViewAllNews = null;
    target.mLayFieldAgent = null;
    target.mLayManual = null;
    target.mLayVideo = null;
    target.mLayNews = null;
    target.hsvNews = null;
    target.mLayEmptyNews = null;
    target.mTxtDegreeView = null;
    target.mImgCloudView = null;
    target.mTxtLocationView = null;
    target.mTxtWeatherReportView = null;
    target.tvGreeting = null;
    target.tvUserName = null;
    target.ivAvatar = null;
    target.btnChatMore = null;
    target.lay_title_agen = null;
    target.btn_sync_all_data = null;
    target.rvMenu = null;
    target.rvManual = null;
  }
}
