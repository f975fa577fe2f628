package com.quatalia.farmxtension.data;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quatalia.farmxtension.KtvCustomModule;
import com.quatalia.farmxtension.data.local.DatabaseHelper;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.data.model.User;
import com.quatalia.farmxtension.data.remote.BluetoothReaderService;
import com.quatalia.farmxtension.data.remote.CoffeetraceService;
import com.quatalia.farmxtension.data.remote.LoanService;
import com.quatalia.farmxtension.data.remote.WeatherService;
import com.quatalia.farmxtension.util.AppHelper;

import io.reactivex.Observable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The one way the screens and workers reach stored data and the servers.
 */
@Singleton
public class DataManager {

    /** Basic-auth credentials of the download workers; empty means no authentication. */
    public static String username = "";
    public static String password = "";
    /** Basic-auth credentials of the upload worker; empty means no authentication. */
    public static String usernameUploadDataWorker = "";
    public static String passwordUploadDataWorker = "";

    private final WeatherService mWeatherService;
    private final PreferencesHelper mPreferencesHelper;
    private final DatabaseHelper mDatabaseHelper;
    private final CoffeetraceService mFrService;
    private final BluetoothReaderService mBtService;
    private final LoanService mLoanService;

    @Inject
    public DataManager(WeatherService weatherService, PreferencesHelper preferencesHelper,
                       DatabaseHelper databaseHelper, CoffeetraceService frService,
                       BluetoothReaderService btService, LoanService loanService) {
        mWeatherService = weatherService;
        mPreferencesHelper = preferencesHelper;
        mDatabaseHelper = databaseHelper;
        mFrService = frService;
        mBtService = btService;
        mLoanService = loanService;
    }

    public PreferencesHelper getPreferencesHelper() {
        return mPreferencesHelper;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public User getUser() {
        String id = getUserName();
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new User(mPreferencesHelper.getString(AppHelper.PREF_USER_NAME, id),
                mPreferencesHelper.getString(AppHelper.PREF_USER_EMAIL, ""),
                mPreferencesHelper.getString(AppHelper.PREF_USER_PHONE, ""),
                mPreferencesHelper.getString(AppHelper.PREF_USER_DISTRICT, ""),
                null);
    }

    /** Login id of the signed-in user, "" when nobody is signed in. */
    public String getUserName() {
        return mPreferencesHelper.getString(AppHelper.PREF_USER_ID, "");
    }

    /** Logout: forgets the user and drops the events and trainings kept on the device. */
    public void clearAllData() {
        mPreferencesHelper.clear();
        KtvDbHelper.getInstance().execMultiSql("delete from TrackedEntityDataValueFlow; delete from StateFlow;"
                + " delete from EventFlow; delete from ktv_state_detail;");
        new KtvCustomModule().clearTable();
    }

    public void triggerMigration() {
        mDatabaseHelper.triggerMigration();
    }

    public Observable<JsonObject> getTrainingStatus(String authHeader, String body) {
        return mFrService.getTrainingStatus(authHeader, body);
    }

    /**
     * CMS content for a path relative to the service endpoint (e.g. "api/farmer-apps/manual"):
     * {"data":[{"type":..,"attributes":{..}}]} or {"errors":..}. The Authorization header carries
     * the device language.
     */
    public Observable<JsonObject> requestContentCMS(String path) {
        return mFrService.getContentCMS(path, java.util.Locale.getDefault().getLanguage(), "{}");
    }

    // In-memory caches of the last CMS lists (news, manuals, videos); never null.
    private final java.util.List<com.quatalia.farmxtension.data.model.News> mNews = new java.util.ArrayList<>();
    private final java.util.List<com.quatalia.farmxtension.data.model.News> mManuals = new java.util.ArrayList<>();
    private final java.util.List<com.quatalia.farmxtension.data.model.Video> mVideos = new java.util.ArrayList<>();

    public void clearNews() {
        mNews.clear();
    }

    public void addNews(com.quatalia.farmxtension.data.model.News news) {
        mNews.add(news);
    }

    public void clearManuals() {
        mManuals.clear();
    }

    public void addManual(com.quatalia.farmxtension.data.model.News manual) {
        mManuals.add(manual);
    }

    /** A copy of the cached manuals, so a later refill does not change a list already handed out. */
    public java.util.List<com.quatalia.farmxtension.data.model.News> getManuals() {
        return new java.util.ArrayList<>(mManuals);
    }

    public void clearVideos() {
        mVideos.clear();
    }

    public void addVideo(com.quatalia.farmxtension.data.model.Video video) {
        mVideos.add(video);
    }

    public java.util.List<com.quatalia.farmxtension.data.model.Video> getVideos() {
        return new java.util.ArrayList<>(mVideos);
    }
}
