package com.quatalia.farmxtension.util;

import android.util.Log;

/**
 * App log lines, under one tag.
 */
public class LogUtil {

    public static final String TAG = "FarmXtension";

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
