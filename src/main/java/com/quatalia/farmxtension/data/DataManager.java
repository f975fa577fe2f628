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
}
