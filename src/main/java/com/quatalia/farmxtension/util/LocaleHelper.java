package com.quatalia.farmxtension.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.quatalia.farmxtension.data.local.PreferencesHelper;

import java.util.Locale;

/**
 * The app language chosen by the user (stored under {@link #PREF_LANGUAGE}), applied to a context's
 * resources; the device language until one is chosen.
 */
public class LocaleHelper {

    public static final String PREF_LANGUAGE = "language";

    /**
     * Re-applies the saved language to the context's resources and returns the context; leaves it
     * as it is when no language was chosen or it is already in use.
     */
    public static Context onAttach(Context context) {
        if (context == null) {
            return null;
        }
        String language = prefs(context).getString(PREF_LANGUAGE, null);
        if (language == null || language.equals(Locale.getDefault().getLanguage())) {
            return context;
        }
        return setLocale(context, language);
    }

    /** The saved language code, e.g. "en" or "in"; the device language when none is saved. */
    public static String getLanguage(Context context) {
        return prefs(context).getString(PREF_LANGUAGE, Locale.getDefault().getLanguage());
    }

    private static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PreferencesHelper.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
