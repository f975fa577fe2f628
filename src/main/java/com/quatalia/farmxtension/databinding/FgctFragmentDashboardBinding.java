/*
 * Holds typed references to the views of the fgct_fragment_dashboard layout, so callers can reach
 * them without doing their own lookups. The two inflate methods build the view tree from that
 * layout and pass its root to bind. bind is also the entry point for a tree that was inflated some
 * other way. It looks up every required id under the root in a fixed order, then either builds the
 * binding from all of them or throws a NullPointerException naming the first id it could not find.
 * Every field is final and set only by the private constructor, so each instance stays tied to one
 * inflated tree.
 */
package com.quatalia.farmxtension.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quatalia.farmxtension.R;

/**
 * After bind succeeds, every public field holds a non-null view. A view that is not listed here
 * has to be looked up by the caller on getRoot().
 */
public final class FgctFragmentDashboardBinding implements ViewBinding {
  /**
   * The tree root that bind received. It is kept private and exposed only through getRoot, which
   * the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View bar;

  @NonNull
  public final ImageView btnNotification;

  @NonNull
  public final ImageView btnSyncAllData;

  /**
   * Typed as a vertical ScrollView, unlike scrollAgen, scrollDocument and scrollVideo, which are
   * HorizontalScrollView. If the layout gives this id a view of another class, the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final ScrollView hsvNews;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imgBackground;

  @NonNull
  public final ImageView imgCloud;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivNews;

  @NonNull
  public final ImageView ivRefreshWeather;

  @NonNull
  public final LinearLayout layAgenNearYou;

  @NonNull
  public final LinearLayout layEmptyNews;

  @NonNull
  public final LinearLayout layFieldAgents;

  @NonNull
  public final LinearLayout layManual;

  @NonNull
  public final LinearLayout layNews;

  @NonNull
  public final RelativeLayout layTitleAgen;

  @NonNull
  public final RelativeLayout layTitleDocument;

  @NonNull
  public final RelativeLayout layTitleNews;

  @NonNull
  public final RelativeLayout layTitleVideo;

  @NonNull
  public final RelativeLayout layUser;

  @NonNull
  public final LinearLayout layVideo;

  /**
   * layoutWeatherContent and layoutWeatherEmpty are both required and bound together. bind changes
   * no visibility, so each keeps the state set in the layout until the caller changes it.
   */
  @NonNull
  public final RelativeLayout layoutWeatherContent;

  @NonNull
  public final LinearLayout layoutWeatherEmpty;

  @NonNull
  public final TextView lblAgenNearYou;

  @NonNull
  public final TextView lblAgenNearYouViewAll;

  @NonNull
  public final TextView lblCurrentWeather;

  @NonNull
  public final TextView lblCurrentWeatherViewAll;

  @NonNull
  public final TextView lblFieldAgentViewAll;

  @NonNull
  public final TextView lblFieldAgents;

  @NonNull
  public final TextView lblNews;

  @NonNull
  public final TextView lblNewsViewAll;

  @NonNull
  public final TextView lblTrainingViewAll;

  @NonNull
  public final TextView lblTrainings;

  @NonNull
  public final TextView lblTransaction;

  @NonNull
  public final TextView lblVideoViewAll;

  @NonNull
  public final TextView lblVideos;

  @NonNull
  public final TextView mode;

  /**
   * Refers to the same object as rootView. bind gets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * rvMenu and rvMenuFg are bound bare. The binding sets no adapter or layout manager, so a
   * RecyclerView lays out no items until the caller supplies both.
   */
  @NonNull
  public final RecyclerView rvMenu;

  @NonNull
  public final RecyclerView rvMenuFg;

  @NonNull
  public final HorizontalScrollView scrollAgen;

  @NonNull
  public final HorizontalScrollView scrollDocument;

  @NonNull
  public final HorizontalScrollView scrollVideo;

  @NonNull
  public final TextView textFarmerName;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvGreeting;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView txtDate;

  @NonNull
  public final TextView txtDegree;

  @NonNull
  public final TextView txtHumidity;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtRainVol;

  @NonNull
  public final TextView txtWeatherNoLocation;

  @NonNull
  public final TextView txtWeatherReport;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is already
   * non-null. The argument order in bind must match this parameter list exactly: many neighbouring
   * parameters share a type, so a swap would pass type checks and silently bind the wrong view.
   */
  private FgctFragmentDashboardBinding(@NonNull LinearLayout rootView, @NonNull View bar,
      @NonNull ImageView btnNotification, @NonNull ImageView btnSyncAllData,
      @NonNull ScrollView hsvNews, @NonNull ImageView imageView4, @NonNull ImageView imgBackground,
      @NonNull ImageView imgCloud, @NonNull ImageView ivAvatar, @NonNull ImageView ivNews,
      @NonNull ImageView ivRefreshWeather, @NonNull LinearLayout layAgenNearYou,
      @NonNull LinearLayout layEmptyNews, @NonNull LinearLayout layFieldAgents,
      @NonNull LinearLayout layManual, @NonNull LinearLayout layNews,
      @NonNull RelativeLayout layTitleAgen, @NonNull RelativeLayout layTitleDocument,
      @NonNull RelativeLayout layTitleNews, @NonNull RelativeLayout layTitleVideo,
      @NonNull RelativeLayout layUser, @NonNull LinearLayout layVideo,
      @NonNull RelativeLayout layoutWeatherContent, @NonNull LinearLayout layoutWeatherEmpty,
      @NonNull TextView lblAgenNearYou, @NonNull TextView lblAgenNearYouViewAll,
      @NonNull TextView lblCurrentWeather, @NonNull TextView lblCurrentWeatherViewAll,
      @NonNull TextView lblFieldAgentViewAll, @NonNull TextView lblFieldAgents,
      @NonNull TextView lblNews, @NonNull TextView lblNewsViewAll,
      @NonNull TextView lblTrainingViewAll, @NonNull TextView lblTrainings,
      @NonNull TextView lblTransaction, @NonNull TextView lblVideoViewAll,
      @NonNull TextView lblVideos, @NonNull TextView mode, @NonNull LinearLayout rootLayout,
      @NonNull RecyclerView rvMenu, @NonNull RecyclerView rvMenuFg,
      @NonNull HorizontalScrollView scrollAgen, @NonNull HorizontalScrollView scrollDocument,
      @NonNull HorizontalScrollView scrollVideo, @NonNull TextView textFarmerName,
      @NonNull TextView textView2, @NonNull TextView tvGreeting, @NonNull TextView tvUserName,
      @NonNull TextView txtDate, @NonNull TextView txtDegree, @NonNull TextView txtHumidity,
      @NonNull TextView txtLocation, @NonNull TextView txtRainVol,
      @NonNull TextView txtWeatherNoLocation, @NonNull TextView txtWeatherReport) {
    this.rootView = rootView;
    this.bar = bar;
    this.btnNotification = btnNotification;
    this.btnSyncAllData = btnSyncAllData;
    this.hsvNews = hsvNews;
    this.imageView4 = imageView4;
    this.imgBackground = imgBackground;
    this.imgCloud = imgCloud;
    this.ivAvatar = ivAvatar;
    this.ivNews = ivNews;
    this.ivRefreshWeather = ivRefreshWeather;
    this.layAgenNearYou = layAgenNearYou;
    this.layEmptyNews = layEmptyNews;
    this.layFieldAgents = layFieldAgents;
    this.layManual = layManual;
    this.layNews = layNews;
    this.layTitleAgen = layTitleAgen;
    this.layTitleDocument = layTitleDocument;
    this.layTitleNews = layTitleNews;
    this.layTitleVideo = layTitleVideo;
    this.layUser = layUser;
    this.layVideo = layVideo;
    this.layoutWeatherContent = layoutWeatherContent;
    this.layoutWeatherEmpty = layoutWeatherEmpty;
    this.lblAgenNearYou = lblAgenNearYou;
    this.lblAgenNearYouViewAll = lblAgenNearYouViewAll;
    this.lblCurrentWeather = lblCurrentWeather;
    this.lblCurrentWeatherViewAll = lblCurrentWeatherViewAll;
    this.lblFieldAgentViewAll = lblFieldAgentViewAll;
    this.lblFieldAgents = lblFieldAgents;
    this.lblNews = lblNews;
    this.lblNewsViewAll = lblNewsViewAll;
    this.lblTrainingViewAll = lblTrainingViewAll;
    this.lblTrainings = lblTrainings;
    this.lblTransaction = lblTransaction;
    this.lblVideoViewAll = lblVideoViewAll;
    this.lblVideos = lblVideos;
    this.mode = mode;
    this.rootLayout = rootLayout;
    this.rvMenu = rvMenu;
    this.rvMenuFg = rvMenuFg;
    this.scrollAgen = scrollAgen;
    this.scrollDocument = scrollDocument;
    this.scrollVideo = scrollVideo;
    this.textFarmerName = textFarmerName;
    this.textView2 = textView2;
    this.tvGreeting = tvGreeting;
    this.tvUserName = tvUserName;
    this.txtDate = txtDate;
    this.txtDegree = txtDegree;
    this.txtHumidity = txtHumidity;
    this.txtLocation = txtLocation;
    this.txtRainVol = txtRainVol;
    this.txtWeatherNoLocation = txtWeatherNoLocation;
    this.txtWeatherReport = txtWeatherReport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout object that rootLayout holds.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not turned into LayoutParams. The
   * caller has to supply LayoutParams when it adds the root to a container.
   */
  @NonNull
  public static FgctFragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FgctFragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so it returns the layout's own root rather than parent.
    // parent is still passed so the root's layout params are generated for that container's type.
    View root = inflater.inflate(R.layout.fgct_fragment_dashboard, parent, false);
    // Attaching is done by hand so that bind below still receives the layout root and not the
    // parent. When attachToParent is true, the caller must pass a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree built from this layout, whether it was inflated here or elsewhere. Each
   * required id must be on rootView itself or on one of its descendants, because findViewById
   * checks the view it is called on first.
   */
  @NonNull
  public static FgctFragmentDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // The labelled block is a single exit. Each failed lookup breaks out with id still holding the
    // id that failed. Only the return at the end of the block avoids the throw below.
    missingId: {
      // Example: if bar is found but btn_notification is absent, id equals R.id.btn_notification
      // at the break, and the exception names that resource. No view after it is looked up.
      id = R.id.bar;
      // If the layout holds two views with the same id, findViewById returns the first one its
      // depth-first search meets, so only that view is bound.
      View bar = rootView.findViewById(id);
      if (bar == null) {
        break missingId;
      }

      id = R.id.btn_notification;
      ImageView btnNotification = rootView.findViewById(id);
      if (btnNotification == null) {
        break missingId;
      }

      id = R.id.btn_sync_all_data;
      ImageView btnSyncAllData = rootView.findViewById(id);
      if (btnSyncAllData == null) {
        break missingId;
      }

      id = R.id.hsv_news;
      // Assigning the result to a ScrollView local casts the found view. A view of another class
      // with this id therefore throws ClassCastException here rather than being reported as
      // missing.
      ScrollView hsvNews = rootView.findViewById(id);
      if (hsvNews == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = rootView.findViewById(id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.img_background;
      ImageView imgBackground = rootView.findViewById(id);
      if (imgBackground == null) {
        break missingId;
      }

      id = R.id.img_cloud;
      ImageView imgCloud = rootView.findViewById(id);
      if (imgCloud == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivNews;
      ImageView ivNews = rootView.findViewById(id);
      if (ivNews == null) {
        break missingId;
      }

      id = R.id.iv_refresh_weather;
      ImageView ivRefreshWeather = rootView.findViewById(id);
      if (ivRefreshWeather == null) {
        break missingId;
      }

      id = R.id.lay_AgenNearYou;
      LinearLayout layAgenNearYou = rootView.findViewById(id);
      if (layAgenNearYou == null) {
        break missingId;
      }

      id = R.id.lay_empty_news;
      LinearLayout layEmptyNews = rootView.findViewById(id);
      if (layEmptyNews == null) {
        break missingId;
      }

      id = R.id.lay_field_agents;
      LinearLayout layFieldAgents = rootView.findViewById(id);
      if (layFieldAgents == null) {
        break missingId;
      }

      id = R.id.lay_manual;
      LinearLayout layManual = rootView.findViewById(id);
      if (layManual == null) {
        break missingId;
      }

      id = R.id.lay_news;
      LinearLayout layNews = rootView.findViewById(id);
      if (layNews == null) {
        break missingId;
      }

      id = R.id.lay_title_agen;
      RelativeLayout layTitleAgen = rootView.findViewById(id);
      if (layTitleAgen == null) {
        break missingId;
      }

      id = R.id.lay_title_document;
      RelativeLayout layTitleDocument = rootView.findViewById(id);
      if (layTitleDocument == null) {
        break missingId;
      }

      id = R.id.lay_title_news;
      RelativeLayout layTitleNews = rootView.findViewById(id);
      if (layTitleNews == null) {
        break missingId;
      }

      id = R.id.lay_title_video;
      RelativeLayout layTitleVideo = rootView.findViewById(id);
      if (layTitleVideo == null) {
        break missingId;
      }

      id = R.id.layUser;
      RelativeLayout layUser = rootView.findViewById(id);
      if (layUser == null) {
        break missingId;
      }

      id = R.id.lay_video;
      LinearLayout layVideo = rootView.findViewById(id);
      if (layVideo == null) {
        break missingId;
      }

      id = R.id.layout_weather_content;
      RelativeLayout layoutWeatherContent = rootView.findViewById(id);
      if (layoutWeatherContent == null) {
        break missingId;
      }

      id = R.id.layout_weather_empty;
      LinearLayout layoutWeatherEmpty = rootView.findViewById(id);
      if (layoutWeatherEmpty == null) {
        break missingId;
      }

      // Every lookup follows the same pattern. The order of these blocks, not the order of the
      // fields, decides which id is reported when several are absent.
      id = R.id.lblAgenNearYou;
      TextView lblAgenNearYou = rootView.findViewById(id);
      if (lblAgenNearYou == null) {
        break missingId;
      }

      id = R.id.lblAgenNearYouViewAll;
      TextView lblAgenNearYouViewAll = rootView.findViewById(id);
      if (lblAgenNearYouViewAll == null) {
        break missingId;
      }

      id = R.id.lblCurrentWeather;
      TextView lblCurrentWeather = rootView.findViewById(id);
      if (lblCurrentWeather == null) {
        break missingId;
      }

      id = R.id.lblCurrentWeatherViewAll;
      TextView lblCurrentWeatherViewAll = rootView.findViewById(id);
      if (lblCurrentWeatherViewAll == null) {
        break missingId;
      }

      id = R.id.lblFieldAgentViewAll;
      TextView lblFieldAgentViewAll = rootView.findViewById(id);
      if (lblFieldAgentViewAll == null) {
        break missingId;
      }

      id = R.id.lblFieldAgents;
      TextView lblFieldAgents = rootView.findViewById(id);
      if (lblFieldAgents == null) {
        break missingId;
      }

      id = R.id.lblNews;
      TextView lblNews = rootView.findViewById(id);
      if (lblNews == null) {
        break missingId;
      }

      id = R.id.lblNewsViewAll;
      TextView lblNewsViewAll = rootView.findViewById(id);
      if (lblNewsViewAll == null) {
        break missingId;
      }

      id = R.id.lblTrainingViewAll;
      TextView lblTrainingViewAll = rootView.findViewById(id);
      if (lblTrainingViewAll == null) {
        break missingId;
      }

      id = R.id.lblTrainings;
      TextView lblTrainings = rootView.findViewById(id);
      if (lblTrainings == null) {
        break missingId;
      }

      id = R.id.lbl_transaction;
      TextView lblTransaction = rootView.findViewById(id);
      if (lblTransaction == null) {
        break missingId;
      }

      id = R.id.lblVideoViewAll;
      TextView lblVideoViewAll = rootView.findViewById(id);
      if (lblVideoViewAll == null) {
        break missingId;
      }

      id = R.id.lblVideos;
      TextView lblVideos = rootView.findViewById(id);
      if (lblVideos == null) {
        break missingId;
      }

      id = R.id.mode;
      TextView mode = rootView.findViewById(id);
      if (mode == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself becomes rootLayout. A root that is not a
      // LinearLayout throws ClassCastException here, before rv_menu or any later id is searched.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.rv_menu;
      RecyclerView rvMenu = rootView.findViewById(id);
      if (rvMenu == null) {
        break missingId;
      }

      id = R.id.rv_menu_fg;
      RecyclerView rvMenuFg = rootView.findViewById(id);
      if (rvMenuFg == null) {
        break missingId;
      }

      id = R.id.scroll_agen;
      HorizontalScrollView scrollAgen = rootView.findViewById(id);
      if (scrollAgen == null) {
        break missingId;
      }

      id = R.id.scroll_document;
      HorizontalScrollView scrollDocument = rootView.findViewById(id);
      if (scrollDocument == null) {
        break missingId;
      }

      id = R.id.scroll_video;
      HorizontalScrollView scrollVideo = rootView.findViewById(id);
      if (scrollVideo == null) {
        break missingId;
      }

      id = R.id.text_farmer_name;
      TextView textFarmerName = rootView.findViewById(id);
      if (textFarmerName == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = rootView.findViewById(id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tvGreeting;
      TextView tvGreeting = rootView.findViewById(id);
      if (tvGreeting == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = rootView.findViewById(id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.txt_date;
      TextView txtDate = rootView.findViewById(id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txt_degree;
      TextView txtDegree = rootView.findViewById(id);
      if (txtDegree == null) {
        break missingId;
      }

      id = R.id.txt_humidity;
      TextView txtHumidity = rootView.findViewById(id);
      if (txtHumidity == null) {
        break missingId;
      }

      id = R.id.txt_location;
      TextView txtLocation = rootView.findViewById(id);
      if (txtLocation == null) {
        break missingId;
      }

      id = R.id.txt_rain_vol;
      TextView txtRainVol = rootView.findViewById(id);
      if (txtRainVol == null) {
        break missingId;
      }

      id = R.id.txt_weather_no_location;
      TextView txtWeatherNoLocation = rootView.findViewById(id);
      if (txtWeatherNoLocation == null) {
        break missingId;
      }

      // Last required lookup. Once it succeeds, the constructor call below runs.
      id = R.id.txt_weather_report;
      TextView txtWeatherReport = rootView.findViewById(id);
      if (txtWeatherReport == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view. rootView is cast again for the
      // private field, so rootView and rootLayout hold the same object.
      return new FgctFragmentDashboardBinding((LinearLayout) rootView, bar, btnNotification,
          btnSyncAllData, hsvNews, imageView4, imgBackground, imgCloud, ivAvatar, ivNews,
          ivRefreshWeather, layAgenNearYou, layEmptyNews, layFieldAgents, layManual, layNews,
          layTitleAgen, layTitleDocument, layTitleNews, layTitleVideo, layUser, layVideo,
          layoutWeatherContent, layoutWeatherEmpty, lblAgenNearYou, lblAgenNearYouViewAll,
          lblCurrentWeather, lblCurrentWeatherViewAll, lblFieldAgentViewAll, lblFieldAgents, lblNews,
          lblNewsViewAll, lblTrainingViewAll, lblTrainings, lblTransaction, lblVideoViewAll,
          lblVideos, mode, rootLayout, rvMenu, rvMenuFg, scrollAgen, scrollDocument, scrollVideo,
          textFarmerName, textView2, tvGreeting, tvUserName, txtDate, txtDegree, txtHumidity,
          txtLocation, txtRainVol, txtWeatherNoLocation, txtWeatherReport);
    }
    // getResourceName returns the full name of the failing id in package:type/entry form, so the
    // message points at the entry the layout lacks. If the id has no name in these resources, it
    // throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing, so no binding is ever returned with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
