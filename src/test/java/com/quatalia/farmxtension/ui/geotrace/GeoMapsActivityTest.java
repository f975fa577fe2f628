/*
 * Runs the map screen, GeoMapsActivity, under Robolectric with its presenter, the GPS service and
 * the stub server. It covers drawing event geometries, the filter dialog, the detail dialog that
 * leads to the event form, KML layer downloads, the legend and the live location marker. Events
 * and data elements are seeded through the statically imported GeoTestData helpers. Loading and
 * downloads finish off the test thread, so the assertions poll with waitFor rather than checking
 * once. The GoogleMap instance is read from the activity, and its markers and polygons are
 * inspected directly, including the tags that link each shape back to its event row.
 */
package com.quatalia.farmxtension.ui.geotrace;

import static com.quatalia.farmxtension.ui.geotrace.GeoTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.TestServer;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.ui.main_events.EventFilterDialog;
import com.quatalia.farmxtension.ui.questioner.FormSectionActivity;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.S3Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The map screen through the real activity, its presenter, the GPS service and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GeoMapsActivityTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        // The handle is not kept here; the download test calls start again to get one it can add
        // routes to.
        TestServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Their names become the "Name: value" lines of the detail dialog.
        dataElement("deFarmer", "Farmer");
        dataElement("deCrop", "Crop");
    }

    @Test
    public void openMap_drawsEventGeometriesTaggedWithRowIds_andClearsWhenNoneLeft() {
        // point and square take longitude first: point(98.5, 3.5) must show up as LatLng(3.5,
        // 98.5).
        String pointId = geoEvent("ePoint", point(98.5, 3.5), "deFarmer", "Budi");
        String polygonId = geoEvent("ePolygon", square(98.6, 3.6), "deFarmer", "Sari");
        ActivityController<GeoMapsActivity> controller = Robolectric.buildActivity(GeoMapsActivity.class).setup();
        GoogleMap map = map(controller.get());

        waitFor(() -> map.getMarkers().size() == 1 && map.getPolygons().size() == 1);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // Each shape's tag is the id geoEvent returned, which is how a tap finds its event.
        assertEquals(pointId, map.getMarkers().get(0).getTag());
        assertEquals(new LatLng(3.5, 98.5), map.getMarkers().get(0).getPosition());
        assertEquals(polygonId, map.getPolygons().get(0).getTag());
        assertEquals(new LatLng(3.6, 98.6), map.getPolygons().get(0).getPoints().get(0));

        // Deleting every data value leaves no geometry, and pause/resume reloads the events, so
        // the map must end up empty rather than keep the old shapes.
        db().execSQL("delete from TrackedEntityDataValueFlow");
        controller.pause().resume();
        waitFor(() -> map.getMarkers().isEmpty() && map.getPolygons().isEmpty());
    }

    @Test
    public void filter_narrowsEventsByTypedValue() {
        String coffee = geoEvent("eCoffee", square(98.1, 3.1), "deCrop", "Kopi Arabika");
        geoEvent("eCocoa", square(98.2, 3.2), "deCrop", "Kakao");
        GeoMapsActivity activity = Robolectric.buildActivity(GeoMapsActivity.class).setup().get();
        GoogleMap map = map(activity);
        // Both polygons must be drawn before filtering, or the count after it would prove nothing.
        waitFor(() -> map.getPolygons().size() == 2);

        activity.findViewById(R.id.tvFilter).performClick();
        // The dialog is a fragment that shows asynchronously, so the test polls until it exists.
        waitFor(() -> filterDialog(activity) != null);
        Dialog dialog = filterDialog(activity);
        ((EditText) dialog.findViewById(R.id.edt_filter_value)).setText("arabika");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The lowercase "arabika" keeps only the event whose value contains "Arabika", so matching
        // here ignores case and works on part of a value.
        waitFor(() -> map.getPolygons().size() == 1);
        assertEquals(coffee, map.getPolygons().get(0).getTag());
    }

    @Test
    public void tapEvent_showsDetailLines_andOpensEventForm() {
        String pointId = geoEvent("eTap", point(98.5, 3.5), "deFarmer", "Budi", "deCrop", "Kopi");
        String polygonId = geoEvent("eTapPolygon", square(98.6, 3.6), "deFarmer", "Sari");
        GeoMapsActivity activity = Robolectric.buildActivity(GeoMapsActivity.class).setup().get();
        GoogleMap map = map(activity);
        waitFor(() -> map.getMarkers().size() == 1 && map.getPolygons().size() == 1);

        // a tap on the map reaches the activity, not only the managers that the map screen made
        assertTrue(map.performMarkerClick(map.getMarkers().get(0)));
        androidx.appcompat.app.AlertDialog detail = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // One line per data value, in the form "element name: value", in the order the values were
        // given.
        assertEquals("Farmer: Budi\nCrop: Kopi", message(detail));
        detail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started.getComponent() == null) { // the location permission request comes first
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FormSectionActivity.class.getName(), started.getComponent().getClassName());
        // The form is opened for the tapped event through the ARG_EVENT_UID extra.
        assertEquals("eTap", started.getStringExtra(FormSectionActivity.ARG_EVENT_UID));

        // A polygon tap shows its own event's detail, which differs from the marker's.
        map.performPolygonClick(map.getPolygons().get(0));
        assertEquals("Farmer: Sari", message((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()));
        assertEquals(polygonId, map.getPolygons().get(0).getTag());
        assertFalse(pointId.equals(polygonId));
    }

    @Test
    public void layers_missingKmlDownloaded_chosenLayerDrawn_failedDownloadUnticked() {
        areaEvent();
        // Wetlands is switched on before start, although the server has no file for it.
        PreferencesHelper.getInstance().put("Wetlands", true);
        GeoMapsActivity activity = Robolectric.buildActivity(GeoMapsActivity.class).setup().get();
        File protectedForest = new File(FileUtils.getAppDir(), AREA + "_ProtectedForest.kml");
        File lake = new File(FileUtils.getAppDir(), AREA + "_Lake.kml");

        // the progress dialog closes once every missing file was tried; two exist on the server
        waitFor(() -> protectedForest.isFile() && lake.isFile() && !progressShowing());
        // No Wetlands file is written, and its preference is turned off, so a failed download
        // unticks its layer.
        assertFalse(new File(FileUtils.getAppDir(), AREA + "_Wetlands.kml").exists());
        waitFor(() -> !PreferencesHelper.getInstance().getBoolean("Wetlands", true));

        activity.findViewById(R.id.geoTrace_layers_button).performClick();
        AlertDialog layers = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = layers.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // Only the downloaded layers are listed, under their display names.
        assertEquals(List.of("Protected forest", "Lake"), names);
        // A tap on the first row turns the ProtectedForest preference on before the dialog is
        // confirmed.
        shadowOf(list).performItemClick(0);
        assertTrue(PreferencesHelper.getInstance().getBoolean("ProtectedForest", false));
        layers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        GoogleMap map = map(activity);
        // The chosen layer's KML yields two polygons; the first has one hole and no tag, and the
        // missing tag is what separates layer shapes from event shapes.
        assertEquals(2, map.getPolygons().size());
        assertEquals(1, map.getPolygons().get(0).getHoles().size());
        assertEquals(null, map.getPolygons().get(0).getTag());
        // a tap on a layer shape opens the legend
        map.performPolygonClick(map.getPolygons().get(0));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ProtectedForest).getVisibility());
    }

    @Test
    public void layers_downloadStillRunningAtResume_isNotStartedAgain() throws Exception {
        // Gets a handle so it can replace the Lake route with one that blocks until the latch
        // opens, keeping that download running.
        StubServer server = TestServer.start();
        String lakePath = "/quatalia/kml/" + AREA + "_Lake.kml";
        CountDownLatch answer = new CountDownLatch(1);
        // Waits at most ten seconds, then answers with the real file from the server's dataDir.
        server.route("GET", lakePath, req -> { // answers once the test lets it
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return StubServer.Response.bytes(200, Files.readAllBytes(new File(server.dataDir(), lakePath).toPath()),
                    "application/octet-stream");
        });
        // The finally block opens the latch even when an assertion fails, so the server's request
        // thread is never left blocked.
        try {
            areaEvent();
            ActivityController<GeoMapsActivity> controller = Robolectric.buildActivity(GeoMapsActivity.class).setup();
            // One Lake transfer has started and ProtectedForest has finished, so only Lake is
            // still in flight at the resume.
            waitFor(() -> lakeDownloads() == 1 && new File(FileUtils.getAppDir(), AREA + "_ProtectedForest.kml").isFile());

            controller.pause().resume();
            CountDownLatch checked = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this task runs, the
            // layer check that the resume queued has also run.
            AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown); // after the layer check of the resume
            assertTrue(checked.await(10, TimeUnit.SECONDS));
            // Still one Lake transfer, so the resume did not start a duplicate download.
            assertEquals(1, lakeDownloads());
        } finally {
            answer.countDown();
        }
        // Once released, the blocked download completes and the progress dialog closes.
        waitFor(() -> new File(FileUtils.getAppDir(), AREA + "_Lake.kml").isFile() && !progressShowing());
    }

    /**
     * Counts the DOWNLOAD transfers that TransferUtility has on record whose key ends with the
     * Lake file name.
     */
    private static int lakeDownloads() {
        int count = 0;
        for (TransferObserver transfer : TransferUtility.builder().context(RuntimeEnvironment.getApplication())
                .s3Client(S3Util.getInstance().getS3Client()).build().getTransfersWithType(TransferType.DOWNLOAD)) {
            count += transfer.getKey().endsWith(AREA + "_Lake.kml") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void legend_showsRowsOfDownloadedLayers() {
        areaEvent();
        GeoMapsActivity activity = Robolectric.buildActivity(GeoMapsActivity.class).setup().get();
        waitFor(() -> new File(FileUtils.getAppDir(), AREA + "_Lake.kml").isFile()
                && new File(FileUtils.getAppDir(), AREA + "_ProtectedForest.kml").isFile() && !progressShowing());

        activity.findViewById(R.id.legend_button).performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, legend.findViewById(R.id.ProtectedForest).getVisibility());
        assertEquals(View.VISIBLE, legend.findViewById(R.id.Lake).getVisibility());
        // The Wetlands row stays hidden because that layer was never downloaded.
        assertEquals(View.GONE, legend.findViewById(R.id.Wetlands).getVisibility());
        legend.findViewById(R.id.btnClose).performClick();
        assertFalse(legend.isShowing());
    }

    @Test
    public void gps_broadcastMovesFieldAgentMarker_andClosingStopsUpdates() {
        // Grants the location permission, builds the GPS service and registers its binder, so that
        // the activity's bindService connects to this instance.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GpsData service = Robolectric.buildService(GpsData.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsData.class), service.onBind(null));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<GeoMapsActivity> controller = Robolectric.buildActivity(GeoMapsActivity.class).setup();
        GoogleMap map = map(controller.get());
        // Polls until the service has registered for updates; a fix simulated earlier would reach
        // nobody.
        waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // The first fix adds the field-agent marker and centres the camera on it.
        shadowOf(locationManager).simulateLocation(location(3.59, 98.67, 0));
        waitFor(() -> map.getMarkers().size() == 1);
        Marker agent = map.getMarkers().get(0);
        assertEquals(R.drawable.pin_field_agent, agent.getIcon().getResourceId());
        assertEquals(new LatLng(3.59, 98.67), map.getCameraPosition().target);

        // Ten seconds pass on the main looper, and the next fix is stamped ten seconds later than
        // now.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shadowOf(locationManager).simulateLocation(location(3.60, 98.68, 10_000));
        waitFor(() -> agent.getPosition().equals(new LatLng(3.60, 98.68)));
        // The camera is moved away first so that the my-location button's recentring on the last
        // fix can be seen.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 1)));
        controller.get().findViewById(R.id.btnMyLocation).performClick();
        waitFor(() -> new LatLng(3.60, 98.68).equals(map.getCameraPosition().target));

        // a reload of the events clears the map; the next fix puts the marker back
        controller.pause().resume();
        waitFor(() -> map.getMarkers().isEmpty());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        shadowOf(locationManager).simulateLocation(location(3.61, 98.69, 20_000));
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(new LatLng(3.61, 98.69), map.getMarkers().get(0).getPosition());

        // Tearing the activity down must unbind the service and remove every location listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * later is in milliseconds and is added to the wall-clock time; the elapsed-realtime stamp is
     * always the current one.
     */
    private static Location location(double lat, double lng, long later) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis() + later);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Returns null until the fragment has been added, which is what the filter test polls on.
     */
    private static Dialog filterDialog(GeoMapsActivity activity) {
        EventFilterDialog fragment = (EventFilterDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(EventFilterDialog.TAG);
        return fragment == null ? null : fragment.getDialog();
    }

    private static String message(androidx.appcompat.app.AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().trim();
    }

    /** The download progress dialog is an AlertDialog holding R.id.txt_progress_message. */
    private static boolean progressShowing() {
        // Checks every shown dialog, not just the latest, because another dialog can open over the
        // progress one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.txt_progress_message) != null) {
                return true;
            }
        }
        return false;
    }
}
