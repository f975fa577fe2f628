/*
 * Thin wrapper over one private SharedPreferences file that reads and writes string, boolean and
 * float values by key. Writes go through apply, which updates the in-memory values at once and
 * persists them asynchronously. getInstance gives code outside injection the instance held by the
 * application.
 */
package com.quatalia.farmxtension.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.injection.ApplicationContext;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesHelper {

    public static final String PREF_FILE_NAME = "com.quatalia.rubbertrace";
    private final SharedPreferences mPref;

    @Inject
    public PreferencesHelper(@ApplicationContext Context context) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesHelper getInstance() {
        // Relies on BoilerplateApplication.mContext already being set when this is called.
        return BoilerplateApplication.get(BoilerplateApplication.mContext).getPreferences();
    }

    public void clear() {
        // Removes every key in this preferences file, not only the keys this class has written.
        mPref.edit().clear().apply();
    }

    /**
     * Behaves the same as getString.
     */
    public String get(String key, String def) {
        return mPref.getString(key, def);

    }

    /**
     * The primitive result is boxed into a Boolean.
     */
    public Boolean getBoolean(String key, boolean def) {
        return mPref.getBoolean(key, def);
    }

    public float getFloat(String key, float def) {
        return mPref.getFloat(key, def);
    }

    public String getString(String key, String def) {
        return mPref.getString(key, def);

    }

    public void put(String key, String data) {
        mPref.edit().putString(key, data).apply();

    }

    /**
     * Removing a key makes later reads of it return the caller's default.
     */
    public void removeByKey(String key) {
        mPref.edit().remove(key).apply();
    }

    public void put(String key, boolean data) {
        mPref.edit().putBoolean(key, data).apply();

    }

    public void put(String key, float data) {
        mPref.edit().putFloat(key, data).apply();

    }
}
