/*
 * Wraps the app's SQLite database in SqlBrite so reads come back as reactive queries that re-emit
 * when their table changes. The constructor wraps the open helper on a scheduler and opens a
 * readable handle. onUpgrade applies schema changes keyed on a build number taken from the
 * version. getForecast reads forecast rows restricted to two daily time windows. saveForecast
 * replaces those rows in one transaction, so getForecast subscribers receive the new set.
 * triggerMigration opens the writable database off the main thread so pending upgrades run ahead
 * of use.
 */
package com.quatalia.farmxtension.data.local;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.VisibleForTesting;

import com.quatalia.farmxtension.data.model.weather.Forecast;
import com.squareup.sqlbrite2.BriteDatabase;
import com.squareup.sqlbrite2.SqlBrite;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DatabaseHelper {

    public static int DATABASE_FLAVOR_VERSION = 23;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private final BriteDatabase mDb;
    private Observer mContentSubscription;

    private KtvDbHelper mKtvDb = null;

    public static void onCreate(SQLiteDatabase database)
    {

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // versions are zero-padded; the last three digits are the build, the three before them the flavor
        String old = "000000" + String.valueOf(oldVersion);
        // Prefixing six zeros keeps both substring ranges inside the string even for a version of
        // 0. For oldVersion 23022 the string is 00000023022, so the flavor is 023 and the build is
        // 022.
        String upd = "000000" + String.valueOf(newVersion);
        String flavor_old = old.substring(old.length()-6,old.length()-3);
        String flavor_upd = upd.substring(upd.length()-6,upd.length()-3);
        String build_old = old.substring(old.length()-3,old.length());
        String build_upd = upd.substring(upd.length()-3,upd.length());

        int oldBuild = Integer.parseInt(build_old);
        int oldFlavor = Integer.parseInt(flavor_old);

        // Continuing that example, a build of 22 or lower adds the column. Any exception is
        // swallowed, so an ALTER that fails, for instance because the column already exists, does
        // not abort the upgrade.
        if (oldBuild <= 22) {
            try {
                String sql = "ALTER TABLE ktv_training_state ADD COLUMN timestamp INTEGER";
                database.execSQL(sql);
            }
            catch (Exception e) {
            }
        }
    }

    @Inject
    public DatabaseHelper(DbOpenHelper dbOpenHelper) {
        // Uses the IO scheduler by default, so SqlBrite runs queries and delivers their emissions
        // off the main thread.
        this(dbOpenHelper, Schedulers.io());
    }

    @VisibleForTesting
    public DatabaseHelper(DbOpenHelper dbOpenHelper, Scheduler scheduler) {

        // SqlBrite for db abstraction
        this.mDb = new SqlBrite.Builder().build().wrapDatabaseHelper(dbOpenHelper, scheduler);
        this.mDb.setLoggingEnabled(false);

        // we initiate a readable db
        mKtvDb = new KtvDbHelper(this.mDb.getReadableDatabase());
    }

    public BriteDatabase getBriteDb() {
        return mDb;
    }

    public Observable<List<Forecast>> getForecast()
    {
        // dt_txt is converted from UTC to device local time. Only rows whose local time falls
        // between 07:00 and 09:00 or between 15:00 and 17:00, inclusive, are kept and labelled
        // morning or noon. For example, a 06:00 step on a device two hours ahead of UTC becomes
        // 08:00 and is labelled morning.
        String sql = "SELECT t.*,\n" +
                "CASE \n" +
                "\tWHEN tm_local BETWEEN '07:00:00' AND '09:00:00' THEN 'morning'\n" +
                "\tWHEN tm_local BETWEEN '15:00:00' AND '17:00:00' THEN 'noon'\n" +
                "END AS day_part\n" +
                "FROM (\n" +
                "\tSELECT *, datetime(dt_txt, 'localtime') dt_local, strftime('%H:%M:%S', datetime(dt_txt, 'localtime')) tm_local\n" +
                "\tFROM forecast\n" +
                ") t\n" +
                "WHERE tm_local BETWEEN '07:00:00' AND '09:00:00' OR tm_local BETWEEN '15:00:00' AND '17:00:00'";

        // The query is tied to the forecast table, so it re-runs and emits a fresh list whenever
        // that table is written through mDb. Each cursor is mapped with Forecast::parseCursor.
        return
        mDb.createQuery("forecast", sql)
                .mapToList(Forecast::parseCursor);
    }

    // opens the writable database in the background so pending migrations run
    public void triggerMigration() {


        Observable.create(emitter->{
            // Skips opening the database if the subscription was disposed before the work started.
            if (emitter.isDisposed()) {
                return;
            }

            mDb.getWritableDatabase();

            emitter.onComplete();
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * Replaces the forecast table with the steps of a forecast response
     * ({"list":[{"dt","dt_txt","main":{"temp"},"weather":[{"description","icon"}]}]}); returns the
     * number of rows stored. getForecast's subscribers see the new rows.
     */
    public int saveForecast(com.google.gson.JsonObject response) {
        // A response without list yields an empty array, so the table is only cleared and 0 is
        // returned.
        com.google.gson.JsonArray steps = response.has("list") ? response.getAsJsonArray("list") : new com.google.gson.JsonArray();
        BriteDatabase.Transaction transaction = mDb.newTransaction();
        try {
            // All old rows are deleted inside the same transaction. If any later step throws, for
            // example because a step lacks dt, dt_txt or main, the delete is rolled back along
            // with the inserts.
            mDb.delete("forecast", null);
            for (com.google.gson.JsonElement element : steps) {
                com.google.gson.JsonObject step = element.getAsJsonObject();
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("dt", step.get("dt").getAsLong());
                values.put("dt_txt", step.get("dt_txt").getAsString());
                values.put("temp", step.getAsJsonObject("main").get("temp").getAsDouble());
                com.google.gson.JsonArray weather = step.getAsJsonArray("weather");
                // When weather is absent or empty, description and icon are left unset and are
                // stored as null.
                if (weather != null && weather.size() > 0) {
                    values.put("description", weather.get(0).getAsJsonObject().get("description").getAsString());
                    values.put("icon", weather.get(0).getAsJsonObject().get("icon").getAsString());
                }
                mDb.insert("forecast", values);
            }
            transaction.markSuccessful();
        } finally {
            // Ending the transaction without markSuccessful rolls it back. Placing the call in
            // finally guarantees the transaction is closed even when parsing throws.
            transaction.end();
        }
        // This count equals the number of rows inserted, because any failure throws before this
        // line is reached.
        return steps.size();
    }

    public void triggerOpenOrCreate() {
    }

}
