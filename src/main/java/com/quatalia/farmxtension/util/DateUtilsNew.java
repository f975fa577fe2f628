package com.quatalia.farmxtension.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtilsNew {

    /** The current device time in the given SimpleDateFormat pattern, with Latin digits. */
    public static String getCurrentDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
