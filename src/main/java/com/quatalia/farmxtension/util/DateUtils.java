package com.quatalia.farmxtension.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Converts date texts between the formats the app reads and shows, chosen by index:
 * 0 "yyyy-MM-dd HH:mm:ss", 1 "dd/MM/yyyy", 2 "yyyy-MM-dd", 3 "dd MMM yyyy".
 */
public class DateUtils {

    private static final String[] FORMATS = {
            "yyyy-MM-dd HH:mm:ss",
            "dd/MM/yyyy",
            "yyyy-MM-dd",
            "dd MMM yyyy",
    };

    /** E.g. convertDateFormat("2024-03-01", 2, 3) gives "01 Mar 2024". */
    public static String convertDateFormat(String date, int fromFormat, int toFormat) throws ParseException {
        SimpleDateFormat from = new SimpleDateFormat(FORMATS[fromFormat], Locale.getDefault());
        from.setLenient(false);
        return new SimpleDateFormat(FORMATS[toFormat], Locale.getDefault()).format(from.parse(date));
    }
}
