package com.quatalia.farmxtension.util;

import com.quatalia.farmxtension.data.local.PreferencesHelper;

/**
 * App mode and the signed-in user. Sign-in itself (the user pool and its token) is not part of this
 * app: the user id and mode are the ones stored at start from the settings that the README names.
 */
public class AppHelper {

    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_USER_NAME = "user_name";
    public static final String PREF_USER_EMAIL = "user_email";
    public static final String PREF_USER_PHONE = "user_phone";
    public static final String PREF_USER_DISTRICT = "user_district";
    public static final String PREF_APP_MODE = "app_mode";

    /** "live", "devel" or another target such as "demo"; never null. */
    public static String appMode() {
        return PreferencesHelper.getInstance().getString(PREF_APP_MODE, "devel");
    }

    /** Login id of the signed-in user, "" when nobody is signed in. */
    public static String getCurrUser() {
        return PreferencesHelper.getInstance().getString(PREF_USER_ID, "");
    }

    /** The sign-in user pool: its current user is the stored user (sign-in itself is not rebuilt). */
    public static com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool getPool() {
        return new com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool(getCurrUser());
    }

    /** Token of the sign-in service; there is none here, so it is empty (never null). */
    public static String getCognitoJwtToken() {
        return "";
    }
}
