/*
 * Builds the home dashboard: a greeting, the user's name and avatar, weather for the last stored
 * coordinates, news, video and manual lists loaded from the CMS, and a wrapping menu of programs
 * read from the local database. Location works in steps: request fine location, take one fix,
 * store it in preferences under "latlon" as "lat;lon" (or "NONE"), then getWeather reads it back.
 * The sync button starts a chain: refreshSurveyStatus queues completed events, checkStatusEvent
 * pulls their status in batches of up to 20, syncAllData queues pending events, and
 * syncSingleEvent pushes them one WorkManager job at a time; leftover images are uploaded
 * alongside. These steps share the queues, the progress total, isRefreshing and
 * lastCheckStatusDataTime, and they need onCreateView to have run first so that views, presenter
 * and mDataManager exist.
 */
package com.quatalia.farmxtension.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.KtvSyncEvent;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.model.DashMenu;
import com.quatalia.farmxtension.data.model.News;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.S3UploaderWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadStatusEventWorker;
import com.quatalia.farmxtension.ui.adapter.DashManualAdapter;
import com.quatalia.farmxtension.ui.adapter.DashMenuAdapter;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.forecast.ForecastActivity;
import com.quatalia.farmxtension.ui.geotrace.GeoMapsActivity;
import com.quatalia.farmxtension.ui.knowledge_manual.KnowledgeManualActivity;
import com.quatalia.farmxtension.ui.knowledge_video.KnowledgeVideoActivity;
import com.quatalia.farmxtension.ui.main_events.tablet.MainEventActivityTablet;
import com.quatalia.farmxtension.ui.news.NewsActivity;
import com.quatalia.farmxtension.ui.news_detail.NewsDetailActivity;
import com.quatalia.farmxtension.ui.player.YuuPlayerFullscreen;
import com.quatalia.farmxtension.ui.training.TrainingActivity;
import com.quatalia.farmxtension.util.AppHelper;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.LocaleHelper;
import com.quatalia.farmxtension.util.LocationUtils;
import com.quatalia.farmxtension.util.LogUtil;
import com.quatalia.farmxtension.util.PermissionUtils;
import com.quatalia.farmxtension.util.S3Util;
import com.quatalia.farmxtension.util.StringUtils;
import com.quatalia.farmxtension.util.WorkUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ktv.persistence.KtvActionEvent;
import ktv.persistence.RxBus;

import org.hisp.dhis.client.sdk.ui.models.Picker;

/**
 * Implements View.OnClickListener only to pass clicks on to an external listener. DashMvpView is
 * the view role the injected presenter attaches to, and the PermissionUtils callbacks receive the
 * location permission outcomes.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, DashMvpView, PermissionUtils.PermissionResultCallback {
    @BindView(R.id.txt_weather_report)
    TextView mTxtWeatherReportView;

    @BindView(R.id.txt_location)
    TextView mTxtLocationView;

    @BindView(R.id.txt_degree)
    TextView mTxtDegreeView;

    @BindView(R.id.img_cloud)
    ImageView mImgCloudView;

    /**
     * Shown when news loads and hidden, in favour of mLayEmptyNews, when the CMS reports errors or
     * the request fails.
     */
    @BindView(R.id.hsv_news)
    ScrollView hsvNews;

    @BindView(R.id.lblCurrentWeatherViewAll)
    TextView lblCurrentWeatherViewAll;

    /**
     * Tinted green by refreshSyncAllIcon while completed events are still unsynced. Tapping it
     * starts refreshSurveyStatus.
     */
    @BindView(R.id.btn_sync_all_data)
    ImageView btn_sync_all_data;

    @BindView(R.id.lay_title_agen)
    RelativeLayout lay_title_agen;

    /**
     * Shows AppHelper.appMode(); onCreateView hides it when the mode is "live".
     */
    @BindView(R.id.mode)
    TextView mMode;

    @BindView(R.id.tvUserName)
    TextView tvUserName;

    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;

    /**
     * Empty-state panel for news, the counterpart of hsvNews.
     */
    @BindView(R.id.lay_empty_news)
    LinearLayout mLayEmptyNews;

    /**
     * getVideos removes and refills this container on each response.
     */
    @BindView(R.id.lay_video)
    LinearLayout mLayVideo;
    @BindView(R.id.lay_field_agents)
    LinearLayout mLayFieldAgent;
    /**
     * Holds the program menu built in setupDashboard, laid out by a wrapping FlexboxLayoutManager.
     */
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    /**
     * getManuals only checks this for null; the manual items themselves go into rvManual through
     * manualAdapter.
     */
    @BindView(R.id.lay_manual)
    LinearLayout mLayManual;
    /**
     * getNews adds one inflated row per news item here.
     */
    @BindView(R.id.lay_news)
    LinearLayout mLayNews;

    /**
     * Refreshed with the user's name in every onResume call, including the direct calls made
     * between sync workers.
     */
    @BindView(R.id.text_farmer_name)
    TextView mFarmerNameView;

    @BindView(R.id.tvGreeting)
    TextView tvGreeting;

    @BindView(R.id.rvManual)
    RecyclerView rvManual;

    @BindView(R.id.lblVideoViewAll)
    TextView mViewAllVideo;
    @BindView(R.id.lblFieldAgentViewAll)
    TextView mViewAllAgent;
    @BindView(R.id.lblTrainingViewAll)
    TextView mViewAllTraining;
    @BindView(R.id.lblNewsViewAll)
    TextView mViewAllNews;

    /**
     * Assigned in onCreateView from the application component. Every loader and weather method
     * reads it, so none may run before onCreateView.
     */
    private DataManager mDataManager;

    /**
     * Held so onDestroyView can unbind. ButterKnife then sets the bound view fields back to null,
     * which is why late async callbacks check views for null.
     */
    private Unbinder mUnbinder;
    /**
     * Created empty in onCreateView; getManuals later replaces its data with swapData.
     */
    private DashManualAdapter manualAdapter;
    private DashMenuAdapter menuAdapter;

    /**
     * Set by setOnClickListener and used by onClick; when null, clicks are ignored.
     */
    private View.OnClickListener mClickListener;
    private Calendar mCalendar;

    @BindView(R.id.btnMore)
    ImageButton btnChatMore;
    private Typeface tfLight;

    private S3Util s3Util;
    @Inject
    DashPresenter presenter;

    private int takePhotoKTP = 22;

    private String currencySymbol;

    private ArrayList<LinearLayout> myViews = new ArrayList<>();

    // siapkan array list of hashmap
    private ArrayList mEventUidsToCheck = new ArrayList();
    /**
     * Queue of event rows (HashMaps) waiting to be pushed. syncAllData appends to it and
     * syncSingleEvent removes one row from the front per worker.
     */
    private ArrayList mEventUidsToSync = new ArrayList();
    /**
     * Denominator of the bottom progress dialog. refreshSurveyStatus sets it for the status-check
     * phase and syncAllData resets it for the push phase, so the bar restarts between phases.
     */
    private int totalEventToCheck;

    /**
     * True while a status check or event sync chain is running. refreshSurveyStatus refuses to
     * start a new chain while it is set, and syncAllData or the last syncSingleEvent callback
     * clears it.
     */
    private boolean isRefreshing = false;

    private PermissionUtils permissionUtils;

    /**
     * Request code for the fine-location permission. Only this code leads to a location fetch in
     * onPermissionGranted.
     */
    private static final int REQUEST_FOREGROUND = 30;
    /**
     * Request code for the background-location permission on Android 10 and later. Its grant
     * triggers nothing further here.
     */
    private static final int REQUEST_FOREGROUND_AND_BACKGROUND = 31;
    /**
     * Request code for opening the app details settings screen. onActivityResult re-checks fine
     * location when it returns.
     */
    private static final int DEFAULT_SETTINGS_REQ_CODE = 29;

    @Override
    public void onPartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions) {

    }

    /**
     * Pull phase of the sync chain. It takes up to 20 rows from the front of the given list, sends
     * their uids and their distinct programs to a download worker, and once the worker finishes
     * either recurses on the rest of mEventUidsToCheck or moves on to syncAllData. For example, 45
     * queued rows run as batches of 20, 20 and 5.
     */
    private void checkStatusEvent(ArrayList eventUids) {
        // Moving the cooldown timestamp forward with each batch makes refreshSurveyStatus's
        // five-minute wait count from the latest activity, not from the first tap.
        lastCheckStatusDataTime = System.currentTimeMillis();
        try {
            // The done count is the total minus what remains. With a total of 45, the bar shows
            // 0/45, then 20/45, then 40/45 before the three batches. Failures to show the dialog
            // are only printed.
            DialogFactory.showBottomProgress(getContext(), totalEventToCheck - eventUids.size(), totalEventToCheck, getString(R.string.checking_status_survey), getString(R.string.please_wait), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loop always runs `limit` iterations, taking one row per pass while any remain. With
        // 5 rows left, passes 6 to 20 do nothing, and the loop then breaks.
        int limit = 20; // only get this size
        int iteration = 0;
        StringBuffer sbUid = new StringBuffer();
        // Used as a set. Putting each program as both key and value means a program shared by
        // several events appears only once in the query.
        HashMap programs = new HashMap();
        do {
            if (iteration >= limit) break;
            if (eventUids.size() > 0) {
                HashMap row = (HashMap) eventUids.remove(0);
                String uid = "" + row.get("uId");
                sbUid.append(uid);
                sbUid.append(";");
                String program = "" + row.get("program");
                programs.put(program, program);
            }
            iteration++;
        } while (true);

        StringBuffer sbProgram = new StringBuffer();
        Set mySet = programs.keySet();
        for (Object key : mySet) {
            sbProgram.append(key);
            sbProgram.append(";");
        }

        // The download URL comes from the stored "sync_download_event_url" setting. Program and
        // event ids are each joined with a trailing ";", so two uids a and b become "a;b;". The
        // worker class given decides how the response is applied.
        UUID workerId = DownloadDataWorker.request(KtvDbHelper.getKtvSetting("sync_download_event_url")
                        + "ProgramUid=" + sbProgram
                        + "&ExtUid=" + sbUid
                        + "&UserName=" + AppHelper.getCurrUser()
                        + ""
                , SyncKtvDownloadStatusEventWorker.class);
        // Keeps the flag set across batches, so taps during the pull phase are rejected.
        isRefreshing = true;
        WorkManager.getInstance(BoilerplateApplication.mContext)
                .getWorkInfoByIdLiveData(workerId)
                .observe(this, new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // The LiveData can emit null before WorkManager has a record for the id.
                        if (workInfo == null) {
                            return;
                        }
                        // Any state change counts as activity, which keeps pushing the cooldown
                        // forward while a batch runs.
                        lastCheckStatusDataTime = System.currentTimeMillis();
                        WorkInfo.State state = workInfo.getState();

                        // Only terminal states (succeeded, failed or cancelled) move the chain on;
                        // enqueued and running updates are ignored.
                        if (workInfo.getState().isFinished()) {
                            if (mEventUidsToCheck.size() > 0) {
                                // Calling onResume directly re-applies the locale and refreshes
                                // the farmer name between batches.
                                onResume();
                                checkStatusEvent(mEventUidsToCheck);
                            } else if (state == WorkInfo.State.SUCCEEDED) {
                                DialogFactory.hideBottomProgress();
                                // selepas pull, proses sync all
                                syncAllData();
                            } else {
                                // A failed status pull still goes on to push local events; the
                                // only difference from success is the error toast.
                                DialogFactory.hideBottomProgress();
                                WorkUtils.toastError(getContext(), workInfo);
                                syncAllData();
                            }
                        }
                    }
                });
    }

    /**
     * Detaches the presenter and unbinds views. The async callbacks that may still arrive
     * afterwards rely on the null checks they make on views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
        mUnbinder.unbind();
    }

    /**
     * Loads news from the CMS endpoint and rebuilds the horizontal news strip. It returns early
     * without an activity, a logged-in user or a bound news layout.
     */
    private void getNews() {
        if (getActivity() == null) {
            return;
        }

        if (mDataManager.getUser() == null) {
            return;
        }

        if (mLayNews == null) {
            return;
        }

        mDataManager.requestContentCMS("api/farmer-apps/news")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        try {
                            // A payload carrying "errors" replaces the strip with the empty state
                            // and leaves the cached news untouched.
                            if (jsonObject.has("errors")) {
                                hsvNews.setVisibility(View.GONE);
                                mLayEmptyNews.setVisibility(View.VISIBLE);
                            } else {
                                hsvNews.setVisibility(View.VISIBLE);

                                // Clearing both the layout and DataManager's news list before
                                // adding means repeated calls replace the content rather than
                                // appending to it.
                                mLayNews.removeAllViews();
                                mDataManager.clearNews();
                                if (mLayEmptyNews != null) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    mLayEmptyNews.setVisibility(View.GONE);
                                }
                                JsonArray newsArrJson = jsonObject.getAsJsonArray("data");
                                // Only entries whose "type" is "news" are cached and shown; other
                                // types are skipped silently.
                                for (JsonElement aJson: newsArrJson) {
                                    String type = aJson.getAsJsonObject().get("type").getAsString();
                                    if ("news".equals(type)) {
                                        JsonObject attribJsonObj = aJson.getAsJsonObject().getAsJsonObject("attributes");
                                        News aNews = News.Builder.fromJson(attribJsonObj);
                                        mDataManager.addNews(aNews);

                                        LinearLayout newsview = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_news_dashboard_horizontal, null, false);
                                        // The lambda captures this iteration's aNews, so each row
                                        // opens the detail screen for its own item.
                                        newsview.setOnClickListener(view -> {
                                            Intent i = NewsDetailActivity.getStartIntent(getContext(), aNews);
                                            startActivity(i);
                                        });
                                        RoundedImageView img = newsview.findViewById(R.id.ivNews);
                                        TextView txtTitle = newsview.findViewById(R.id.tvJudul);
                                        TextView txtTanggal = newsview.findViewById(R.id.tvTanggal);
                                        txtTitle.setText(aNews.title());
                                        txtTanggal.setText(aNews.date());

                                        if (!TextUtils.isEmpty(aNews.content())) {
                                            TextView txtDesc = newsview.findViewById(R.id.tvSnipet);
                                            // The snippet is the first 100 characters plus "...",
                                            // rendered as HTML. Content of 250 characters shows
                                            // characters 0 to 99 followed by "..."; content of 40
                                            // characters shows all 40 followed by "...".
                                            txtDesc.setText(Html.fromHtml(aNews.content().substring(0, Math.min(aNews.content().length(), 100)) + "...")); // snipet
                                        }

                                        if (!TextUtils.isEmpty(aNews.image())) {
                                            try {
                                                // The same sample drawable serves as placeholder and
                                                // error image. Any exception here only affects that
                                                // one image.
                                                Glide.with(getActivity()).load(aNews.image())
                                                        .apply(RequestOptions.placeholderOf(R.drawable.im_product_sample)
                                                                .error(R.drawable.im_product_sample)
                                                                .centerCrop())
                                                        .into(img);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        if (mLayNews != null) {
                                            mLayNews.addView(newsview);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network or parse failure shows the empty state. Views are null-checked
                    // because they may already be unbound.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (hsvNews != null) {
                            hsvNews.setVisibility(View.GONE);
                        }
                        if (mLayEmptyNews != null) {
                            mLayEmptyNews.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Epoch milliseconds of the last sync activity. It starts at 0, so the first tap after launch
     * always passes the five-minute check.
     */
    private long lastCheckStatusDataTime;

    /**
     * Shows current weather for the coordinates saved under "latlon". It reads main.temp, the
     * first weather entry's description and icon, and the place name; a response without "main",
     * or any parse failure, falls back to showWeatherError.
     */
    private void getWeather() {
        if (getActivity() == null || mDataManager.getUser() == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // "NONE" is both the default and the marker written when no location is available, so
        // weather is never requested without coordinates.
        String currLatLon = BoilerplateApplication.get(BoilerplateApplication.mContext).getPreferences().getString("latlon", "NONE");

        if ("NONE".equalsIgnoreCase(currLatLon)) {
            return;
        } else {
            // Splits the stored "lat;lon" string; "1.5;2.5" becomes latitude "1.5" and longitude
            // "2.5".
            String[] latlon = currLatLon.split(";");
            mDataManager.requestWeatherByLatLon(latlon[0], latlon[1])
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new io.reactivex.Observer<JsonObject>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @Override
                        public void onNext(@NonNull JsonObject jsonObject) {
                            try {
                                if (jsonObject.has("main")) {
                                    JsonObject mainJsonObj = jsonObject.getAsJsonObject("main");
                                    String temp = mainJsonObj.get("temp").getAsString();
                                    // The temperature is shown exactly as the service returns it,
                                    // with no unit conversion here.
                                    mTxtDegreeView.setText(temp);

                                    String weatherReport = "";
                                    // With an empty weather array, weatherReport stays "" and the
                                    // icon is not changed, but the location name is still set.
                                    if (jsonObject.getAsJsonArray("weather").size() > 0) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        weatherReport = jsonObject.getAsJsonArray("weather").get(0).getAsJsonObject().get("description").getAsString();

                                        String img = jsonObject.getAsJsonArray("weather").get(0).getAsJsonObject().get("icon").getAsString();

                                        if (getActivity() != null) {
                                            // The icon image is fetched by building a URL from the
                                            // icon code with the "@2x" size suffix.
                                            Glide.with(getActivity()).load("http://openweathermap.org/img/wn/" + img + "@2x.png").into(mImgCloudView);
                                        }

                                    }


                                    if (getActivity() == null) {
                                        return;
                                    }

                                    String locationName = jsonObject.get("name").getAsString();

                                    mTxtWeatherReportView.setText(StringUtils.capitalize(weatherReport));
                                    mTxtLocationView.setText(locationName);
                                } else {
                                    showWeatherError();
                                }
                            } catch (Exception e) {
                                showWeatherError();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            showWeatherError();
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Runs once fine location is granted, and asks LocationUtils for a single fix. A fix is saved
     * as "lat;lon" and followed by getWeather; a null fix or a disabled provider resets "latlon"
     * to "NONE" and shows a toast.
     */
    private void processPermissionResult() {
        LocationUtils.LocationResult locationResult = new LocationUtils.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    // Anything thrown here is only printed, including getString failing once the
                    // fragment is no longer attached.
                    PreferencesHelper preferencesHelper = BoilerplateApplication.get(getActivity()).getPreferences();
                    if (location != null) {
                        // This is the format getWeather splits on ";".
                        preferencesHelper.put("latlon", location.getLatitude() + ";" + location.getLongitude());
                        getWeather();
                    } else {
                        preferencesHelper.put("latlon", "NONE");
                        showToast(getString(R.string.failed_get_location));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void networkOrGpsDisabled() {
                // Resetting to "NONE" makes later getWeather calls return without making a
                // request.
                setEmptyLocation();
                showToast(getString(R.string.please_enable_location));
            }

            @Override
            public void providerDisabled(String provider) {
                setEmptyLocation();
                showToast(String.format(getString(R.string.location_provider_disabled), provider));
            }
        };

        LocationUtils locationUtils = new LocationUtils();
        locationUtils.getLocation(getActivity(), locationResult);
    }

    /**
     * Entry point of the sync button. It refuses to start while a chain is running or within five
     * minutes of the last sync activity. Otherwise it queues completed events that are neither
     * synced nor marked for deletion and starts the status pull, or goes straight to syncAllData
     * when none are found.
     */
    private void refreshSurveyStatus() {

        if (isRefreshing) {
            System.out.println("MAIN already refreshing... returning");
            Toast.makeText(getContext(), R.string.request_pull_is_running, Toast.LENGTH_SHORT).show();
            return;
        }

        // The cooldown is 300000 ms. If the last activity was 70 s ago, ms is 230000, minutes is
        // 3, and seconds is 230 - 180 = 50, so the toast reads "3 minutes, 50 seconds".
        if ((System.currentTimeMillis() - lastCheckStatusDataTime) < (5 * 60 * 1000)) {
            long ms = ((5 * 60 * 1000) - (System.currentTimeMillis() - lastCheckStatusDataTime));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
            long seconds = (TimeUnit.MILLISECONDS.toSeconds(ms)) - (minutes * 60);
            String timeStr = "" + minutes + " " + getString(R.string.minutes) + ", " + seconds + " " + getString(R.string.seconds);
            System.out.println("MAIN already sync all... returning");
            Toast.makeText(getContext(), getString(R.string.please_wait_for_x_second, timeStr), Toast.LENGTH_LONG).show();
            return;
        }
        // Set before the query so a second tap during the query or the chain is rejected.
        isRefreshing = true;
        try {
            totalEventToCheck = 0;
            // Each row is a HashMap, and checkStatusEvent reads it by the keys "uId" and
            // "program". Because the WHERE clause compares StateFlow and ProgramFlow columns,
            // events with no matching row in those tables drop out: a comparison with NULL is
            // never true. In the LIKE pattern, "_" matches any single character.
            ArrayList rows = KtvDbHelper.getInstance().execSql2("select EventFlow.uid, EventFlow.program from EventFlow\n" +
                    "left join StateFlow on StateFlow.eventUid = eventflow.uid\n" +
                    "left join ProgramFlow on EventFlow.program = programflow.uId\n" +
                    "where stateflow.`action` <> 'SYNCED' and stateflow.`action` <> 'TO_DELETE' and EventFlow.status = 'COMPLETED' \n" +
                    " and ProgramFlow.name not like '%training%_HIDE'  \n");
            // addAll appends, so any rows still queued from an earlier run stay ahead of the new
            // ones.
            mEventUidsToCheck.addAll(rows);
            totalEventToCheck = rows.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mEventUidsToCheck.size() <= 0) {
            syncAllData();
        } else {
            checkStatusEvent(mEventUidsToCheck);
        }
    }

    /**
     * Counts completed events whose state is neither SYNCED nor TO_DELETE and tints the sync
     * button green while any remain. An empty result or "0" clears the tint; a count such as "3"
     * sets it.
     */
    private void refreshSyncAllIcon() {
        String sql = "select count(*) from EventFlow\n" +
                "left join StateFlow on StateFlow.eventUid = EventFlow.uid\n" +
                "where EventFlow.status = 'COMPLETED' and stateflow.`action` NOT IN ('SYNCED' , 'TO_DELETE')";
        String count = KtvDbHelper.getInstance().getValue(sql);
        if (count.length() > 0 && !count.equals("0")) {
            btn_sync_all_data.setColorFilter(Color.parseColor("#3ed485"));
        } else {
            btn_sync_all_data.clearColorFilter();
        }
    }


    /**
     * From Android 10 (Q), background location is a separate permission, requested here with its
     * own code. On older versions the fine-location request is made instead.
     */
    private void requestBgLocation(boolean shouldShowRationale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArrayList<String> permission = new ArrayList<>();
            permission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            permissionUtils.checkPermission(permission, getString(R.string.location_rationale_description), REQUEST_FOREGROUND_AND_BACKGROUND, shouldShowRationale);
        } else {
            requestFineLocation(shouldShowRationale);
        }
    }

    /**
     * Decides how to get a location. With fine location granted, it fetches a fix and then asks
     * for background location unless that was permanently denied. Without it, a permanent denial
     * shows the settings hint; otherwise it requests fine location with a rationale.
     */
    private void requestCoordinate() {
        if (getActivity() == null) {
            return;
        }

        Log.e("DASH", "REQUEST COORDINATE");

        //CHECK PERMISSION
        boolean isFineLocationGranted = permissionUtils.havePermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if (isFineLocationGranted) {
            processPermissionResult();
            boolean isPermissionDenied = permissionUtils.permissionPermanentlyDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            if (!isPermissionDenied) {
                requestBgLocation(true);
            }
        } else {
            boolean isNeverAskAgain = permissionUtils.permissionPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isNeverAskAgain) {
                showLocationDenied();
            } else {
                requestFineLocation(true);
            }
        }
    }

    /**
     * The outcome comes back through onPermissionGranted or onNeverAskAgain with
     * REQUEST_FOREGROUND.
     */
    private void requestFineLocation(boolean shouldShowRationale) {
        ArrayList<String> permission = new ArrayList<>();
        permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionUtils.checkPermission(permission, getString(R.string.location_rationale_description), REQUEST_FOREGROUND, shouldShowRationale);
    }

    /**
     * Writes the "NONE" marker that makes getWeather skip its request.
     */
    private void setEmptyLocation() {
        PreferencesHelper preferencesHelper = BoilerplateApplication.get(getActivity()).getPreferences();
        preferencesHelper.put("latlon", "NONE");
    }

    /**
     * Builds the menu: three fixed entries identified by literal ids, then one entry per program
     * from the local database, identified by the program uid. Programs whose description contains
     * "hide" in any case are skipped.
     */
    private void setupDashboard() {


        List<DashMenu> listDash = new ArrayList<>();

        listDash.add(DashMenu.create("Menu Dashboard", R.drawable.ic_dashboard, getString(R.string.dashboard_btn_dashboard)));
        // add geotrace
        listDash.add(DashMenu.create("Menu Geotrace", R.drawable.ic_geo_trace, getString(R.string.garden_lbl_land_use)));
        // add training
        listDash.add(DashMenu.create("Menu Training", R.drawable.ic_dashboard, getString(R.string.lbl_training)));

        Picker pProgram = KtvDbHelper.getInstance().getKtvProgram();
        for (int i = 0; i < pProgram.getChildren().size(); i++) {
            Picker m = pProgram.getChildren().get(i);
            if (m.getDescription().toLowerCase().contains("hide")) {
                continue;
            }
            // The hint names an image file. "Crop.PNG" becomes "crop", which is looked up as a
            // drawable in this package.
            String hint = m.getHint().toLowerCase().replace(".png", "");
            int res = getResources().getIdentifier(hint, "drawable", getContext().getPackageName());
            // getIdentifier returns 0 when no drawable of that name exists, so the generic program
            // icon is used instead.
            if (res == 0) {
                res = R.drawable.ic_all_program;
            }
            listDash.add(DashMenu.create(m.getId(), res, KtvDbHelper.getUidtoName(m.getId())));
        }

        menuAdapter = new DashMenuAdapter(listDash, "farmxtension");
        menuAdapter.setClickListener(new DashMenuAdapter.onButtonClickListener() {
            @Override
            public void onClick(String menuId) {
                // The fixed ids are matched before any database lookup. Any other id is treated as
                // a program uid.
                if ("Menu Dashboard".equals(menuId)) {
                    RxBus.getRxBus().send(new KtvActionEvent("Menu Dashboard", "", getActivity()));
                    return;
                } else if ("Menu Geotrace".equals(menuId)) {
                    Intent startE = new Intent(getContext(), GeoMapsActivity.class);
                    startActivity(startE);
                    return;
                } else if ("Menu Training".equals(menuId)) {
                    Intent i = TrainingActivity.getStartIntent(getContext());
                    startActivity(i);
                    return;
                }
                try {


                    // The program row is found by uid. A displayName containing "menu " (any case)
                    // is broadcast as a KtvActionEvent instead of opening the events screen; an
                    // unknown uid does nothing.
                    ArrayList rows = KtvDbHelper.getInstance().execSql2("select * from programflow where uid = '" + menuId + "'");
                    if (rows.size() > 0) {
                        HashMap row = (HashMap) rows.get(0);
                        String displayName = "" + row.get("displayName");
                        String name = KtvDbHelper.getUidtoName(menuId);
                        // this is program
                        if (displayName.toLowerCase().indexOf("menu ") >= 0) {
                            RxBus.getRxBus().send(new KtvActionEvent(displayName, name));
                            return;
                        }
                        Intent i = MainEventActivityTablet.getStartIntent(getContext(), menuId);
                        startActivity(i);
                    }

                } catch (Exception e) {
                    System.out.println(e);
                }
            }

            @Override
            public void onClick(int position) {
            }
        });

        // Rows wrap onto new lines, with free space placed between items and each item stretched
        // to its line's height.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity(), FlexDirection.ROW, FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        rvMenu.setLayoutManager(layoutManager);
        rvMenu.setAdapter(menuAdapter);
    }

    /**
     * Only the fine-location grant acts. It fetches a fix and, on Android 10 and later, follows up
     * with the background request without a rationale.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        if (requestCode == REQUEST_FOREGROUND) {
            processPermissionResult();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestBgLocation(false);
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    /**
     * Passes the result to PermissionUtils, which then calls back into onPermissionGranted,
     * onNeverAskAgain and the other callbacks here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only a permanent denial of fine location changes the UI; the same denial for background
     * location is just logged.
     */
    @Override
    public void onNeverAskAgain(int requestCode) {
        Log.e("DASH", "Never ask again, go to settings and enable permissions");
        if (requestCode == REQUEST_FOREGROUND) {
            showLocationDenied();
        }
    }

    /**
     * On return from the settings screen, resultCode is only logged. The permission itself is
     * re-checked, and a fix is requested if it is now granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DEFAULT_SETTINGS_REQ_CODE) {
            Log.e("DASH", "FROM SETTINGS!: " + resultCode);
            boolean isFineLocationGranted = permissionUtils.havePermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isFineLocationGranted) {
                processPermissionResult();
            }
        }
    }

    /**
     * Turns the weather card into a prompt: a dash for the temperature, the user's district, and a
     * tappable message that opens this app's system settings page under DEFAULT_SETTINGS_REQ_CODE.
     * If there is no user, the exception is caught and printed.
     */
    private void showLocationDenied() {
        try {
            mTxtDegreeView.setText("-");
            mTxtLocationView.setText(mDataManager.getUser().districtName());
            mTxtWeatherReportView.setText("Permission required, open settings.");
            mTxtWeatherReportView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            , Uri.fromParts("package", view.getContext().getPackageName(), null));
                    startActivityForResult(myAppSettings, DEFAULT_SETTINGS_REQ_CODE);
                }
            });
            Glide.with(DashboardFragment.this).load(R.drawable.ic_error_outline_white_24dp).into(mImgCloudView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toast failures, such as when the fragment is detached, are only printed.
     */
    private void showToast(String message) {
        try {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback card: temperature "0", the user's district, a not-found message and an error icon.
     * onViewCreated also uses it as the initial placeholder before any location is known. It does
     * nothing when no user is logged in.
     */
    private void showWeatherError() {
        try {
            if (mDataManager.getUser() != null) {
                mTxtDegreeView.setText("0");
                mTxtLocationView.setText(mDataManager.getUser().districtName());
                mTxtWeatherReportView.setText(R.string.city_not_found);
                Glide.with(DashboardFragment.this).load(R.drawable.ic_error_outline_white_24dp).into(mImgCloudView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Push phase. It queues completed events whose state is ERROR, TO_UPDATE, TO_POST or
     * IN_PROCESS and starts syncSingleEvent on them; with none, it releases isRefreshing and hides
     * the progress dialog. Either way, the leftover-image upload is scheduled one second later.
     */
    private void syncAllData() {
        try {
            lastCheckStatusDataTime = System.currentTimeMillis();
            List rows = KtvDbHelper.getInstance().execSql2("select EventFlow.uid, EventFlow.status, stateflow.\"action\" from EventFlow\n" +
                    " left join ProgramFlow on EventFlow.program = ProgramFlow.uId\n" +
                    " left join StateFlow on StateFlow.eventUid = EventFlow.uid\n" +
                    " where EventFlow.status = 'COMPLETED' and stateflow.`action` IN ('ERROR', 'TO_UPDATE', 'TO_POST' , 'IN_PROCESS') and ProgramFlow.name not like '%training%_HIDE'  ");
            Log.e("SYNCALL", "Event To Sync: " + rows.size());
            LogUtil.info(AppHelper.getCurrUser() + " #  # sync all event size: " + rows.size());
            mEventUidsToSync.addAll(rows);
            // Resets the progress total for this phase, so the bar counts pushed events from zero.
            totalEventToCheck = rows.size();

            if (mEventUidsToSync.size() <= 0) {
                isRefreshing = false;
                DialogFactory.hideBottomProgress();
            } else {
                syncSingleEvent(mEventUidsToSync);
            }
            // A second later, without holding up the UI thread meanwhile.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Starts while event workers may still be running; the image upload is not chained
                // after them.
                syncImageLeftOver();

            }, 1000);

        } catch (Exception e) {
            // Any failure releases isRefreshing so the sync button works again.
            try {
                System.out.println(e);
                isRefreshing = false;
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    /**
     * Needs an attached activity. It shows an info dialog, enqueues the S3 upload worker and
     * dismisses the dialog when the worker finishes. Only on success with a total above 0 does it
     * show a summary: total 5, success 3, failed 1 and missing 1 shows those four counts.
     */
    private void syncImageLeftOver() {
        if (getActivity() != null) {
            Dialog dlg = DialogFactory.createGenericInfoDialog(getActivity(), getString(R.string.uploading_images));
            dlg.show();
            UUID workerId = S3UploaderWorker.request();
            WorkManager.getInstance(BoilerplateApplication.mContext)
                    .getWorkInfoByIdLiveData(workerId)
                    .observe(getActivity(), workInfo -> {
                        if (workInfo == null) {
                            return;
                        }
                        WorkInfo.State workState = workInfo.getState();
                        if (workState.isFinished()) {
                            dlg.dismiss();
                            if (workState == WorkInfo.State.SUCCEEDED) {
                                Data output = workInfo.getOutputData();
                                // Keys the worker did not set default to 0, so a success without
                                // output shows nothing.
                                int total = output.getInt("total", 0);
                                int success = output.getInt("success", 0);
                                int failed = output.getInt("failed", 0);
                                int missing = output.getInt("missing", 0);
                                if (total > 0) {
                                    String info = "Upload Images <br/>Total: " + total
                                            + " <br/>Success: " + success
                                            + " <br/>Failed: " + failed
                                            + " <br/>File not found: " + missing;
                                    DialogFactory.createGenericInfoDialog(getActivity(), info).show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Removes the first row, reads its "uId" and starts one KtvSyncEvent worker. When that worker
     * finishes, it recurses on the same list until it is empty, then clears isRefreshing and hides
     * the progress dialog. Only the last worker's failure produces a toast.
     */
    private void syncSingleEvent(ArrayList eventUids) {

        lastCheckStatusDataTime = System.currentTimeMillis();
        try {
            DialogFactory.showBottomProgress(getContext(), totalEventToCheck - eventUids.size(), totalEventToCheck, getString(R.string.synchronizing_data_in_progress), getString(R.string.please_wait), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Object eventUid = null;
        if (eventUids.size() > 0) {
            HashMap row = (HashMap) eventUids.remove(0);
            eventUid = row.get("uId");
        }


        if (eventUid != null) {
            // Refreshing before each event keeps the button tint in line with the number of events
            // still unsynced.
            refreshSyncAllIcon();
            UUID workerId = KtvSyncEvent.getInstance().sync("" + eventUid);
            // Keeps later taps rejected while the chain is still moving.
            isRefreshing = true;
            WorkManager.getInstance(BoilerplateApplication.mContext)
                    .getWorkInfoByIdLiveData(workerId)
                    .observe(this, new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {
                            if (workInfo == null) {
                                return;
                            }
                            lastCheckStatusDataTime = System.currentTimeMillis();
                            WorkInfo.State state = workInfo.getState();

                            if (workInfo.getState().isFinished()) {
                                // Checks the list passed in, which is mEventUidsToSync when called
                                // from syncAllData.
                                if (eventUids.size() > 0) {
                                    onResume();
                                    syncSingleEvent(eventUids);
                                } else {
                                    isRefreshing = false;
                                    if (state == WorkInfo.State.SUCCEEDED) {
                                        DialogFactory.hideBottomProgress();
                                    } else {
                                        DialogFactory.hideBottomProgress();
                                        WorkUtils.toastError(getContext(), workInfo);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Order matters: the placeholder card appears first, then the location flow, which calls
     * getWeather asynchronously, then the three CMS loaders. Everything here relies on
     * onCreateView having already set mDataManager.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showWeatherError();
        requestCoordinate();
        getNews();
        getVideos();
        getManuals();
    }

    /**
     * Rebuilds the video strip from the CMS. For each entry, the title comes from
     * attributes.title.value and the video id from the URL in attributes.content.value. Tapping
     * the title opens the fullscreen player, and an inline player cues the video without starting
     * it.
     */
    public void getVideos() {
        if (mDataManager.getUser() == null) {
            return;
        }
        if (mLayVideo == null) {
            return;
        }
        mDataManager.requestContentCMS("api/farmer-apps/video")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        try {
                            // Cleared on every response, even one without "data", so reloads never
                            // duplicate rows.
                            mLayVideo.removeAllViews();
                            if (jsonObject.has("data")) {
                                JsonArray videosJson = jsonObject.getAsJsonArray("data");
                                for (int i = 0; i < videosJson.size(); ++i) {
                                    JsonObject aJson = videosJson.get(i).getAsJsonObject();
                                    JsonObject attribJsonObj = aJson.getAsJsonObject("attributes");
                                    RelativeLayout videoview = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.row_video_dashboard, null, false);
                                    // The row is tagged with its raw JSON entry.
                                    videoview.setTag(aJson);
                                    TextView txtTitle = videoview.findViewById(R.id.txt_video_title);
                                    txtTitle.setText(attribJsonObj.getAsJsonObject("title").get("value").getAsString());
                                    ImageView imgDate = videoview.findViewById(R.id.img_date);
                                    imgDate.setVisibility(View.INVISIBLE);
                                    TextView txtSubtitle = videoview.findViewById(R.id.txt_video_subtitle);
                                    txtSubtitle.setVisibility(View.INVISIBLE);
                                    LinearLayout linkVideo = videoview.findViewById(R.id.link_video);

                                    String videoId = "";
                                    String videoUrl = attribJsonObj.getAsJsonObject("content").get("value").getAsString();
                                    if (videoUrl != null) {
                                        // the id follows "watch?v=", otherwise it is the last path segment
                                        if (videoUrl.contains("watch?v=")) {
                                            // 8 is the length of "watch?v=". A URL ending in
                                            // "watch?v=abc" gives "abc", and one ending in "/abc"
                                            // gives "abc" through the last-segment branch.
                                            videoId = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8);
                                        } else {
                                            videoId = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
                                        }
                                    }
                                    final String videoId0 = videoId;


                                    RelativeLayout lay = videoview.findViewById(R.id.lay_title);
                                    lay.setOnClickListener(view -> {
                                        Intent intent = new Intent(getActivity(), YuuPlayerFullscreen.class);
                                        intent.putExtra(YuuPlayerFullscreen.PARAM_VIDEO_ID, videoId0);
                                        startActivity(intent);
                                    });
                                    YouTubePlayerView youTubePlayerView = videoview.findViewById(R.id.youtube_player_view);
                                    // The IFrame's own controls are turned off with controls(0). A
                                    // custom UI controller then shows only play and pause, with no
                                    // menu, title, fullscreen or YouTube buttons.
                                    youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
                                        @Override
                                        public void onReady(@androidx.annotation.NonNull YouTubePlayer youTubePlayer) {
                                            DefaultPlayerUiController ui = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
                                            ui.showMenuButton(false)
                                                    .showVideoTitle(false)
                                                    .showPlayPauseButton(true)
                                                    .showFullscreenButton(false)
                                                    .showYouTubeButton(false);
                                            youTubePlayerView.setCustomPlayerUi(ui.getRootView());
                                        }
                                    }, new IFramePlayerOptions.Builder().controls(0).build());
                                    // Registering the player on the fragment lifecycle lets the
                                    // library pause and release it with the fragment.
                                    getLifecycle().addObserver(youTubePlayerView);
                                    youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                                        @Override
                                        public void onReady(@androidx.annotation.NonNull YouTubePlayer youTubePlayer) {
                                            // cueVideo loads the video at 0 seconds without
                                            // starting playback.
                                            youTubePlayer.cueVideo(videoId0, 0);
                                        }
                                    });
                                    if (mLayVideo != null) {
                                        mLayVideo.addView(videoview);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reloads manuals from the CMS into DataManager and the manual adapter. Only a response
     * without "errors" and with a non-empty "data" array replaces the cache; otherwise the
     * previous manuals stay shown.
     */
    public void getManuals() {
        if (mDataManager.getManuals() == null) {
            return;
        }
        if (mLayManual == null) {
            return;
        }
        mDataManager.requestContentCMS("api/farmer-apps/manual")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull JsonObject jsonObject) {
                        try {
                            if (!jsonObject.has("errors") && jsonObject.getAsJsonArray("data") != null && jsonObject.getAsJsonArray("data").size() > 0) {
                                JsonArray manualsJson = jsonObject.getAsJsonArray("data");
                                mDataManager.clearManuals();
                                for (int i = 0; i < manualsJson.size(); ++i) {
                                    // Returning early here leaves the cache partly refilled and
                                    // the adapter not updated.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    JsonObject aJson = manualsJson.get(i).getAsJsonObject();
                                    String type = aJson.get("type").getAsString();
                                    // Only entries whose type is "manual" are kept; they are
                                    // parsed with the same builder as news.
                                    if ("manual".equals(type)) {
                                        JsonObject attribJsonObj = manualsJson.get(i).getAsJsonObject().getAsJsonObject("attributes");
                                        News aManual = News.Builder.fromJson(attribJsonObj);
                                        mDataManager.addManual(aManual);
                                    }
                                }

                                // The adapter receives DataManager's list after all entries have
                                // been added.
                                manualAdapter.swapData(mDataManager.getManuals());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setClickListener() {
    }

    /**
     * Stores the listener that onClick forwards to; passing null makes clicks do nothing.
     */
    public void setOnClickListener(View.OnClickListener c) {
        mClickListener = c;
    }

    @Override
    public void onClick(View view) {
        if (mClickListener != null) {
            mClickListener.onClick(view);
        }
    }

    /**
     * Applies the saved locale and refreshes the farmer name. The sync callbacks also call this
     * directly between workers.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocaleHelper.onAttach(getContext());
        setClickListener();
        mFarmerNameView.setText((mDataManager.getUser() != null) ? mDataManager.getUser().name() : "");
    }

    /**
     * Setup order: inflate, bind views, inject and attach the presenter, create PermissionUtils,
     * wire the listeners, and only then fetch mDataManager. The listeners only call into it later,
     * and user-dependent UI is filled in after it is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Binding must come before any bound field is used below.
        mUnbinder = ButterKnife.bind(this, root);
        ((BaseActivity) getActivity()).activityComponent().inject(this);
        // attachView needs the presenter that the injection on the line above provides.
        presenter.attachView(this);
        setClickListener();

        // The fragment acts both as the host that asks for permissions and as the receiver of the
        // results.
        permissionUtils = new PermissionUtils(this, this);

        // Weather forecast
        lblCurrentWeatherViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = ForecastActivity.getStartIntent(getContext());
                startActivity(i);
            }
        });

        btn_sync_all_data.setOnClickListener(view -> {
            refreshSurveyStatus();
        });
        lay_title_agen.setVisibility(View.GONE);

        mDataManager = BoilerplateApplication.get(getContext()).getComponent().dataManager();

        if (mDataManager.getUser() != null) {
            tvUserName.setText(mDataManager.getUser().name());

            // AWS IoT and Firebase registration happen only when a user is logged in, so a
            // logged-out launch skips them.
            mDataManager.registerAwsIOT();
            mDataManager.registerFirebase();

            Glide.with(DashboardFragment.this).load(mDataManager.getUser().foto())
                    .apply(RequestOptions.placeholderOf(R.drawable.fa_no_photo))
                    .apply(RequestOptions.circleCropTransform())
                    .into(ivAvatar);
        }


        String appMode = AppHelper.appMode();
        mMode.setText(appMode);
        // Any mode other than "live" stays visible as a label.
        if (appMode.equals("live")) {
            mMode.setVisibility(View.GONE);
        } else {
            mMode.setVisibility(View.VISIBLE);
        }

        mCalendar = Calendar.getInstance(Locale.getDefault());
        int timeOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Hour ranges: 0-11 morning, 12-15 afternoon, 16-20 evening, 21-23 night. At 15:30,
        // HOUR_OF_DAY is 15, which gives the afternoon greeting.
        if (timeOfDay >= 0 && timeOfDay < 12) {
            tvGreeting.setText(R.string.greeting_morning);
        } else {
            if (timeOfDay >= 12 && timeOfDay < 16) {
                tvGreeting.setText(R.string.greeting_afternoon);
            } else {
                if (timeOfDay >= 16 && timeOfDay < 21) {
                    tvGreeting.setText(R.string.greeting_evening);
                } else {
                    if (timeOfDay >= 21 && timeOfDay < 24) {
                        tvGreeting.setText(R.string.greeting_night);
                    }
                }
            }
        }

        // Moves the calendar to the first day of the current month and then to that month's last
        // day; in a non-leap February it ends on the 28th.
        mCalendar.set(Calendar.DATE, 1);
        mCalendar.set(Calendar.DATE, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        s3Util = new S3Util(BoilerplateApplication.mContext);
        manualAdapter = new DashManualAdapter(getActivity());
        rvManual.setAdapter(manualAdapter);

        // Runs after the adapter and layout setup above; it reads programs from the local database
        // synchronously on this thread.
        setupDashboard();

        mViewAllTraining.setOnClickListener(view1 -> {
            startActivity(KnowledgeManualActivity.getStartIntent(getContext()));
        });

        mViewAllVideo.setOnClickListener(view1 -> {
            startActivity(KnowledgeVideoActivity.getStartIntent(getContext()));
        });

        mViewAllAgent.setOnClickListener(view1 -> {
        });
        mViewAllNews.setOnClickListener(view1 -> {
            startActivity(NewsActivity.getStartIntent(getContext()));
        });

        // Initialize Typeface.
        tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

        // Set listeners to Chat more button.
        btnChatMore.setOnClickListener(view1 -> {
            // The wrapper applies the popup theme to the menu without changing the host view's
            // theme.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(view1.getContext(), R.style.MyPopupTheme);
            PopupMenu popupMenu = new PopupMenu(wrapper, view1);
            popupMenu.inflate(R.menu.menu_chart);

            // Returning true marks every menu item click as handled, whichever item was chosen.
            popupMenu.setOnMenuItemClickListener(item -> {
                // Determine which item is clicked.
                int id = item.getItemId();
                if (id != R.id.action_reload_chart) {
                    item.getItemId();
                }
                return true;
            });
            popupMenu.show();
        });

        return root;
    }

}
