/*
 * Checks the presenter behind the geotrace map screen against rows that GeoTestData writes
 * straight into the app database, with TestServer started once for the class. Loading goes through
 * an anonymous view attached to the presenter. Its callbacks store the outcome in a one-slot
 * array, which waitFor polls while it runs the main looper. The filter test instead drives the
 * real GeoMapsActivity and counts the markers on its GoogleMap. The detail test calls
 * getEventDetail directly with the row ids that geoEvent returns.
 */
package com.quatalia.farmxtension.ui.geotrace;

import static com.quatalia.farmxtension.ui.geotrace.GeoTestData.*;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Rules under the map screen: which values are events on the map, the filter, the detail text. */
@RunWith(RobolectricTestRunner.class)
public class GeoMapsPresenterTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Builds a new presenter from the application component, so it reads the same database
     * GeoTestData writes to. Each call gives an instance with no view attached until attachView.
     */
    private GeoMapsPresenter presenter() {
        return new GeoMapsPresenter(BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent().dataManager());
    }

    @Test
    public void mapEvents_onlyGeoJsonValues_withNameAndSearchableData() {
        dataElement("deGeometry", "Plot boundary");
        // e1 holds a Polygon geometry plus two other values. The returned id is the row id of its
        // geometry value, which the presenter must report as the event's id.
        String id = geoEvent("e1", square(98.1, 3.1), "deCrop", "Kopi", "deFarmer", "Budi");
        // e2 holds broken JSON and e3 holds plain text that even contains Budi, so neither is a
        // map event and only e1 remains.
        geoEvent("e2", "{not a geometry", "deCrop", "Kakao");
        geoEvent("e3", "Budi coordinates", "deCrop", "Kakao");
        List<HashMap> rows = load("");
        assertEquals(1, rows.size());
        assertEquals(id, rows.get(0).get("id"));
        assertEquals("Plot boundary", rows.get(0).get("name"));
        // The searchable data is the event's other values joined by a space in insertion order,
        // Kopi then Budi. The name is the name of the geometry data element.
        assertEquals("Kopi Budi", rows.get(0).get("data"));
    }

    @Test
    public void filter_quoteInTypedValue_staysInsideTheLiteral() {
        geoEvent("e1", point(98.1, 3.1), "deFarmer", "Pak Budi's plot");
        geoEvent("e2", point(98.2, 3.2), "deFarmer", "Sari");
        GeoMapsActivity activity = Robolectric.buildActivity(GeoMapsActivity.class).setup().get();
        GoogleMap map = map(activity);
        waitFor(() -> map.getMarkers().size() == 2);

        // The typed value carries an apostrophe. Leaving exactly one marker shows it stayed part
        // of the matched text, and lowercase budi's still matches Pak Budi's plot.
        activity.onFilterApplied(List.of("data"), List.of("budi's"));
        waitFor(() -> map.getMarkers().size() == 1);
        // Empty key and value lists remove the filter and bring both markers back.
        activity.onFilterApplied(new ArrayList<>(), new ArrayList<>());
        waitFor(() -> map.getMarkers().size() == 2);
    }

    @Test
    public void eventDetail_otherValuesAsUidValuePairs_geometryOnlyWhenAlone() {
        // deNote contains the pair separator ~ and deEmpty is empty, to test how both are handled
        // in the detail text.
        String withValues = geoEvent("e1", point(98.1, 3.1), "deFarmer", "Budi", "deNote", "a~b", "deEmpty", "");
        String alone = geoEvent("e2", point(98.2, 3.2));
        GeoMapsPresenter presenter = presenter();
        // Pairs are uid|value joined by ~. The tilde inside a value becomes a dash, the empty
        // value is dropped, and the geometry is left out because other values exist.
        assertEquals("deFarmer|Budi~deNote|a-b", presenter.getEventDetail(withValues));
        assertEquals("deGeometry|" + point(98.2, 3.2), presenter.getEventDetail(alone));
        // An id with no matching row yields an empty string rather than an error.
        assertEquals("", presenter.getEventDetail("999"));
    }

    /**
     * A one-slot array lets the anonymous view hand its result back. It stays null until a
     * callback runs, becomes an empty list on onEmpty, and onError fails the test with the
     * message.
     */
    private List<HashMap> load(String filter) {
        List<HashMap>[] result = new List[1];
        GeoMapsPresenter presenter = presenter();
        presenter.attachView(new GeoMapsMvpView() {
            @Override
            public void onSuccess(List<HashMap> results) {
                result[0] = results;
            }

            @Override
            public void onEmpty() {
                result[0] = new ArrayList<>();
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        // The call returns before the result is delivered. waitFor runs the main looper until a
        // callback has filled the slot, and fails after 10 seconds.
        presenter.getMapEvent(filter, RuntimeEnvironment.getApplication());
        waitFor(() -> result[0] != null);
        return result[0];
    }
}
