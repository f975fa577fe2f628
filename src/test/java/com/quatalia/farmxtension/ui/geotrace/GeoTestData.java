/*
 * Writes fixtures straight into the app's writable SQLite database, and offers helpers to reach
 * the map and to wait for asynchronous work. Every write goes through insert, which pairs
 * alternate arguments into columns and replaces any row that clashes on a unique key, so a
 * repeated fixture overwrites instead of failing. geoEvent and areaEvent build on insert to create
 * events together with their data values. point and square produce the GeoJSON text stored as
 * geometry values. map and waitFor serve tests that run the real activity on Robolectric's main
 * looper.
 */
package com.quatalia.farmxtension.ui.geotrace;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Events with geometry values in the app database, and waiting for the map screen's work. */
final class GeoTestData {

    static final String AREA = "Indonesia_SumateraUtara_DeliSerdang";

    private GeoTestData() {
    }

    /**
     * Reaches the database owned by the application component, so rows written here are the ones
     * presenters and activities read.
     */
    static SQLiteDatabase db() {
        return BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent().databaseHelper()
                .getBriteDb().getWritableDatabase();
    }

    /**
     * Arguments alternate column then value; an odd count reads past the end and throws. The new
     * row id is returned, or -1 if the insert fails.
     */
    static long insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as a string through ContentValues.put(String, String).
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    static void dataElement(String uid, String name) {
        insert("DataElementFlow", "uId", uid, "name", name, "valueType", "TEXT");
    }

    /** An event holding a geometry value plus (dataElement, value) pairs; returns the geometry row id. */
    static String geoEvent(String eventUid, String geometry, String... otherValues) {
        // The event row comes first; each value row then refers to it by putting its uid in the
        // event column.
        insert("EventFlow", "uId", eventUid, "program", "pGeo", "status", "ACTIVE");
        // The geometry value always uses data element deGeometry, whatever other values follow.
        long id = insert("TrackedEntityDataValueFlow", "event", eventUid, "dataElement", "deGeometry", "value", geometry);
        for (int i = 0; i < otherValues.length; i += 2) {
            insert("TrackedEntityDataValueFlow", "event", eventUid, "dataElement", otherValues[i], "value", otherValues[i + 1]);
        }
        // The id is returned as a string because the presenter tests compare it with the id in
        // result maps and pass it to getEventDetail.
        return String.valueOf(id);
    }

    /** The event of the area program that makes AREA the KML area (KtvSettingModule.getKMLAreaString). */
    static void areaEvent() {
        // Two data elements tied to option sets, then one option per set, then a completed event
        // whose values hold the option codes, not the option names.
        insert("DataElementFlow", "uId", "knYEMPgdPnn", "name", "Province", "optionSet", "osProvince");
        insert("DataElementFlow", "uId", "mSBrP7c8li6", "name", "Regency", "optionSet", "osRegency");
        insert("OptionFlow", "uId", "o1", "name", "Sumatera Utara", "code", "12", "optionSet", "osProvince");
        insert("OptionFlow", "uId", "o2", "name", "Deli Serdang", "code", "1207", "optionSet", "osRegency");
        insert("EventFlow", "uId", "eArea", "program", "QxauNvjcpBw", "status", "COMPLETED");
        insert("TrackedEntityDataValueFlow", "event", "eArea", "dataElement", "knYEMPgdPnn", "value", "12");
        insert("TrackedEntityDataValueFlow", "event", "eArea", "dataElement", "mSBrP7c8li6", "value", "1207");
    }

    /**
     * GeoJSON lists longitude before latitude, so point(98.1, 3.1) gives coordinates [98.1,3.1].
     */
    static String point(double lng, double lat) {
        return "{\"type\":\"Point\",\"coordinates\":[" + lng + "," + lat + "]}";
    }

    /**
     * One ring starting at the given corner, stepping 0.01 east, then 0.01 north, and repeating
     * the first position at the end to close it.
     */
    static String square(double lng, double lat) {
        return "{\"type\":\"Polygon\",\"coordinates\":[[[" + lng + "," + lat + "],[" + (lng + 0.01) + "," + lat + "],["
                + (lng + 0.01) + "," + (lat + 0.01) + "],[" + lng + "," + lat + "]]]}";
    }

    /**
     * The callback fills the one-slot array, and the slot is read right after getMapAsync returns,
     * so this returns null unless the callback has already run.
     */
    static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.geotrace_mapview))
                .getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Runs the main looper until condition holds (work of background threads included), at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling first runs whatever background threads have posted, so each check sees their
            // delivered results.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that already holds
            // never fails, and one last check runs after time is up.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // The short pause gives background threads time to post work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
