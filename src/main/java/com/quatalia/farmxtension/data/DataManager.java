package com.quatalia.farmxtension.data;

import android.content.ContentValues;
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
import com.squareup.sqlbrite2.BriteDatabase;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Call;

/**
 * The one way the screens and workers reach stored data and the servers.
 */
@Singleton
public class DataManager implements ISeaweedDataManager {

    /** Basic-auth credentials of the download workers; empty means no authentication. */
    public static String username = "";
    public static String password = "";
    /** Basic-auth credentials of the upload worker; empty means no authentication. */
    public static String usernameUploadDataWorker = "";
    public static String passwordUploadDataWorker = "";

    private final WeatherService mWeatherService;
    private final PreferencesHelper mPreferencesHelper;
    private final DatabaseHelper mDatabaseHelper;
    private final CoffeetraceService mCoffeetraceService;
    private final BluetoothReaderService mBtService;
    private final LoanService mLoanService;

    @Inject
    public DataManager(WeatherService weatherService, PreferencesHelper preferencesHelper,
                       DatabaseHelper databaseHelper, CoffeetraceService coffeetraceService,
                       BluetoothReaderService btService, LoanService loanService) {
        mWeatherService = weatherService;
        mPreferencesHelper = preferencesHelper;
        mDatabaseHelper = databaseHelper;
        mCoffeetraceService = coffeetraceService;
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
        return mCoffeetraceService.getTrainingStatus(authHeader, body);
    }

    /**
     * CMS content for a path relative to the service endpoint (e.g. "api/farmer-apps/manual"):
     * {"data":[{"type":..,"attributes":{..}}]} or {"errors":..}. The Authorization header carries
     * the device language.
     */
    public Observable<JsonObject> requestContentCMS(String path) {
        return mCoffeetraceService.getContentCMS(path, java.util.Locale.getDefault().getLanguage(), "{}");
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

    /** A copy of the cached news (the dashboard fills the cache). */
    public java.util.List<com.quatalia.farmxtension.data.model.News> getNews() {
        return new java.util.ArrayList<>(mNews);
    }

    /** Current weather at the position: {"main":{"temp"},"weather":[{"description","icon"}],"name"}. */
    public Observable<JsonObject> requestWeatherByLatLon(String lat, String lon) {
        return mWeatherService.getWeatherByLatLon(lat, lon);
    }

    /** Fetches the forecast of the position into the forecast table; emits the number of rows stored. */
    public Observable<Integer> requestForecastByLatLon(String lat, String lon) {
        return mWeatherService.getForecastByLatLon(lat, lon).map(mDatabaseHelper::saveForecast);
    }

    /** The stored forecast, again on every change of the table. */
    public Observable<java.util.List<com.quatalia.farmxtension.data.model.weather.Forecast>> getForecast() {
        return mDatabaseHelper.getForecast();
    }

    /**
     * Push/IoT registration of the signed-in user. This app has no AWS IoT or Firebase project, so
     * the registration is only recorded (preference registered_aws_iot / registered_firebase = user).
     */
    public void registerAwsIOT() {
        mPreferencesHelper.put(PREF_REGISTERED_AWS_IOT, getUserName());
    }

    public void registerFirebase() {
        mPreferencesHelper.put(PREF_REGISTERED_FIREBASE, getUserName());
    }

    public static final String PREF_REGISTERED_AWS_IOT = "registered_aws_iot";
    public static final String PREF_REGISTERED_FIREBASE = "registered_firebase";

    /** Headers of the farmer API: the signed-in user, its sign-in token and the app's target. */
    @Override
    public Map<String, String> useHeaderFarmerWorker() {
        Map<String, String> headers = new HashMap<>();
        headers.put("username", AppHelper.getCurrUser());
        headers.put("token", AppHelper.getCognitoJwtToken());
        headers.put("target", AppHelper.appMode());
        return headers;
    }

    @Override
    public Call<JsonObject> submitFarmerJson(Map<String, String> headers, String json) {
        return mCoffeetraceService.submitFarmerJson(headers, json);
    }

    /** Updates in one transaction through SqlBrite, so queries watching the table are told. */
    @Override
    public int transUpdateFarmerWorker(ContentValues values, String table, String whereClause) {
        BriteDatabase db = mDatabaseHelper.getBriteDb();
        BriteDatabase.Transaction transaction = db.newTransaction();
        try {
            int rows = db.update(table, values, whereClause);
            transaction.markSuccessful();
            return rows;
        } finally {
            transaction.end();
        }
    }
}
