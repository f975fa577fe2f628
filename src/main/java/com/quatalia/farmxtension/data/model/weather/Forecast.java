/*
 * Turns a row of a database cursor into an unchangeable Forecast: parseCursor reads the current
 * row's columns by name. A missing temp column is an error, while a missing text column only
 * leaves its field null.
 */
package com.quatalia.farmxtension.data.model.weather;

import android.database.Cursor;

/**
 * One forecast row of the forecast table, with the local date, time and day part that
 * DatabaseHelper.getForecast adds.
 */
public class Forecast {

    public final String dtTxt;
    public final double temp;
    public final String description;
    public final String icon;
    public final String dtLocal;
    public final String tmLocal;
    public final String dayPart;

    public Forecast(String dtTxt, double temp, String description, String icon, String dtLocal, String tmLocal,
                    String dayPart) {
        this.dtTxt = dtTxt;
        this.temp = temp;
        this.description = description;
        this.icon = icon;
        this.dtLocal = dtLocal;
        this.tmLocal = tmLocal;
        this.dayPart = dayPart;
    }

    /**
     * Reads the row the cursor is on now, so the caller must position it first.
     * getColumnIndexOrThrow makes a query without temp throw IllegalArgumentException instead of
     * giving a value.
     */
    public static Forecast parseCursor(Cursor cursor) {
        return new Forecast(text(cursor, "dt_txt"),
                cursor.getDouble(cursor.getColumnIndexOrThrow("temp")),
                text(cursor, "description"), text(cursor, "icon"),
                text(cursor, "dt_local"), text(cursor, "tm_local"), text(cursor, "day_part"));
    }

    /**
     * getColumnIndex gives -1 for a column the query lacks, so a query without day_part gives
     * dayPart null instead of failing.
     */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
