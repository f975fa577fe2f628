/*
 * Shows a hybrid Google map with three things on it: event geometries loaded through
 * GeoMapsPresenter, the device position from a bound GPS service, and optional land-use KML layers
 * read from files in the app directory. onCreate wires the buttons and registers a broadcast
 * receiver for location fixes, then starts and binds the GPS service once fine-location permission
 * is held. onMapReady creates the shared overlay managers and asks the presenter for events with
 * the current filter, and the answer comes back through onSuccess or onEmpty. Both of those clear
 * the map and let setupLayer put the chosen KML layers back, either from the layer cache or from
 * disk. Every resume downloads missing KML files from S3 in the background, and a progress dialog
 * closes once the completion counter catches up with the number started. Tapping a tagged marker
 * or polygon shows that event's details and can open its form, while untagged shapes open the
 * legend.
 */
package com.quatalia.farmxtension.ui.geotrace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.Renderer;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlMultiGeometry;
import com.google.maps.android.data.kml.KmlPlacemark;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.KtvSettingModule;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.local.PreferencesHelper;
import com.quatalia.farmxtension.ui.base.BaseActivity;
import com.quatalia.farmxtension.ui.main_events.EventFilterDialog;
import com.quatalia.farmxtension.ui.questioner.FormSectionActivity;
import com.quatalia.farmxtension.util.DialogFactory;
import com.quatalia.farmxtension.util.FileUtils;
import com.quatalia.farmxtension.util.MapUtil;
import com.quatalia.farmxtension.util.S3Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.xmlpull.v1.XmlPullParserException;

import rx.subscriptions.CompositeSubscription;

/**
 * The activity is its own map-ready callback, marker and polygon click listener, filter-dialog
 * listener and presenter view, so presenter results and map taps all come back to the methods
 * below.
 */
public class GeoMapsActivity extends BaseActivity implements GoogleMap.OnPolygonClickListener, GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback, IRegisterReceiver, EventFilterDialog.OnFilterAppliedListener, GeoMapsMvpView {
    /**
     * Extra key written by getIntent(Context, String) and read back by getArgMainEventUid.
     */
    private static final String ARG_MAIN_EVENT_UID = "arg:mainEventUid";
    /**
     * Created on the first tap of the filter label or the filter menu item, then reused, so the
     * dialog keeps its state between openings.
     */
    EventFilterDialog eventFilterDialog;
    public ImageButton layers_button, legend_button, btnMyLocation;
    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult, which
     * starts the GPS service when it sees this code.
     */
    private final int TAG_CODE_PERMISSION_LOCATION = 11;
    private SupportMapFragment mapFrag;
    /**
     * Empty until onFilterApplied builds a where clause. The same string goes to getMapEvent on
     * every reload: from onMapReady, from onResume and from each newly applied filter.
     */
    private String filter = "";
    private TextView tvFilter;
    /**
     * Collects presenter subscriptions. onResume swaps in a fresh container and onDestroy
     * unsubscribes it.
     */
    private CompositeSubscription subscription;
    private int LEVEL_ZOOM = 20;
    /**
     * Stays true until the first GPS fix moves the camera, or until onSuccess draws at least one
     * event. After either one, later fixes only move the position marker.
     */
    private boolean first_start = true;

    //gps
    private double dLatitude = 0;
    /**
     * Last fix written by GpsDataReceiver. Latitude and longitude both 0 means no fix yet, and
     * zoomToPoints then does nothing.
     */
    private double dLongitude = 0;
    private double dAltitude = 0;
    private float dAccuracy = -1;
    private GpsData gpsData;
    /**
     * Position marker of the device. It is set to null every time the map is cleared, so the
     * receiver adds a new one on the next fix.
     */
    private Marker mPositionMarker;
    /**
     * Null until onMapReady. Methods that draw on the map rely on it being set.
     */
    private GoogleMap mMap;
    private GeoMapsPresenter mPresenter;
    private GpsDataReceiver receiver;
    /**
     * Shared overlay managers, created once in onMapReady. LoadKml passes the marker, polyline and
     * ground-overlay managers to each KmlLayer but builds its own polygon manager for every layer.
     */
    private PolygonManager polygonManager;
    private MarkerManager markerManager;
    private PolylineManager polylineManager;
    private GroundOverlayManager groundOverlayManager;
    /**
     * Display names from land_use_layer_name, loaded on first use. Loops index land_use_layer_key
     * with the same position, so the two arrays must have the same order and length.
     */
    private CharSequence OffilineOverlays[];
    /**
     * One listener shared by all KML layers: tapping a feature opens the legend.
     */
    Layer.OnFeatureClickListener featureClickListener;
    /**
     * Progress dialog for the KML downloads. It is created once here, downloadingLayer shows it
     * and checkProgressDownload dismisses it.
     */
    private Dialog dlg;
    /**
     * Progress counters for the download dialog, reset at each downloadingLayer that finds the
     * earlier downloads done. The dialog closes when countDownload reaches totalDownload.
     */
    private int totalDownload = 0;
    private int countDownload = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is attached right away, but events are only requested once the map exists,
        // in onMapReady.
        super.onCreate(savedInstanceState);
        subscription = new CompositeSubscription();

        DataManager dm = BoilerplateApplication.get(this).getComponent().dataManager();
        mPresenter = new GeoMapsPresenter(dm);
        mPresenter.attachView(this);

        dlg = DialogFactory.createProgressDialog(this, getString(R.string.downloading_layer), false);

        // Any exception during view setup is printed and the activity carries on, possibly with
        // some buttons or the GPS receiver not wired.
        try {

            Log.d("Geotrace", "geomapeactivity called");
            setContentView(R.layout.geomaps_layout);

            updateButtonAndToolbar();

            mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.geotrace_mapview);
            // onMapReady runs later on the main thread. Until then mMap stays null.
            mapFrag.getMapAsync(this);

            legend_button = this.findViewById(R.id.legend_button);
            legend_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLegendDialog();
                }
            });

            layers_button = this.findViewById(R.id.geoTrace_layers_button);
            layers_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLayersDialog();
                }
            });


            tvFilter = this.findViewById(R.id.tvFilter);
            tvFilter.setText(getString(R.string.product_lbl_filter));
            tvFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is made only the first time. The listener is set again on every
                    // tap so results always reach this activity.
                    if (eventFilterDialog == null) {
                        eventFilterDialog = new EventFilterDialog();
                    }
                    eventFilterDialog.setFilterListener(GeoMapsActivity.this);
                    FragmentManager fm = getSupportFragmentManager();

                    eventFilterDialog.show(fm, EventFilterDialog.TAG);
                }
            });

            this.btnMyLocation = this.findViewById(R.id.btnMyLocation);
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the camera to the last fix. Before any fix has arrived the coordinates
                    // are 0 and zoomToPoints returns without moving.
                    zoomToPoints(dLatitude, dLongitude, (int) dAltitude);

                }
            });

            // Start receiving gps location
            gpsData = new GpsData();
            // The receiver is registered before the service is started or bound, so broadcasts of
            // ACTION_LOCATION sent right after binding already have a listener.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(GpsData.ACTION_LOCATION);
            receiver = new GpsDataReceiver();
            registerReceiver(receiver, intentFilter);
            // If permission is already granted, the service is started and bound right away.
            // Otherwise the same start and bind happen in onRequestPermissionsResult once the user
            // grants it.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent startService = new Intent(getApplication(), GpsData.class);
                getApplication().startService(startService);
                // Bound on the application context, so the unbind in onDestroy also goes through
                // getApplication(). The connection's onServiceConnected then begins location
                // updates.
                getApplication().bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, TAG_CODE_PERMISSION_LOCATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // centerAroundFix runs on a new thread that only posts zoomToMyLocation back to the main
        // thread through mHandler.
        new Thread(centerAroundFix).start();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        // MenuBuilder is restricted API, which is why SuppressLint is used. Turning on optional
        // icons makes menu items show their icons in the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Teardown runs in this order: detach the presenter, end pending loads, unregister the
            // receiver, stop location updates, stop the service, and finally unbind. An exception
            // at any step skips the steps after it.
            mPresenter.detachView();
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (gpsData != null)
                gpsData.stopUpdatingLocation();
            stopService(new Intent(this, GpsData.class));
            // Bound (on the application context) only once the permission was granted.
            if (canAccessLocation()) getApplication().unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmpty() {
        // The presenter found no events: the map is cleared and only the chosen land-use layers
        // are drawn again.
        mMap.clear();
        mPositionMarker = null; // cleared with the map: the next fix adds it again
        setupLayer();
    }

    @Override
    public void onFilterApplied(List<String> fields, List<String> values) {
        // Rebuilt from scratch on every apply. Only the first value is used and fields is not
        // read. For example, values ["rice"] gives " where data like '%rice%' ", and "farmer's"
        // becomes '%farmer''s%'.
        filter = "";
        if (values != null && values.size() > 0) {
            // quotes are doubled so the value stays inside the SQL string literal
            filter += " where data like '%" + String.valueOf(values.get(0)).replace("'", "''") + "%' ";
        }
        // Before the map is ready, only the filter is stored, and onMapReady uses it for its first
        // load.
        if (mMap == null) {
        } else {
            subscription.add(mPresenter.getMapEvent(filter, getApplicationContext()));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mapFrag.getView().setClickable(true);
        this.mMap = googleMap;
        // The managers must exist before any KML layer is loaded, because LoadKml hands them to
        // each KmlLayer. setupLayer only runs after getMapEvent below has answered.
        markerManager = new MarkerManager(mMap);
        polygonManager = new PolygonManager(mMap);
        polylineManager = new PolylineManager(mMap);
        groundOverlayManager = new GroundOverlayManager(mMap);
        this.mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        this.mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        // Starts at zoom 10. The first GPS fix, if it comes before any event is drawn, moves the
        // camera to the device.
        this.mMap.animateCamera(CameraUpdateFactory.zoomTo(10));
        setupCompassView();
        // Cleared before the first load so that onSuccess or onEmpty start from an empty map.
        this.mMap.clear();
        // Posted after the managers' own posted calls, so taps reach this activity.
        mHandler.post(() -> { mMap.setOnMarkerClickListener(this); mMap.setOnPolygonClickListener(this); });
        this.mMap.setOnGroundOverlayClickListener(groundOverlay -> {
            System.out.println("aa");
        });
        // First event load. The presenter's answer redraws the map through onSuccess or onEmpty.
        subscription.add(mPresenter.getMapEvent(filter, getApplicationContext()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Concatenating with "" turns a missing tag into "null". Untagged markers, such as the
        // position marker and KML markers, are consumed with no dialog, and returning true keeps
        // the map's default marker behaviour from running.
        String id = marker.getTag() + "";
        if ("null".equalsIgnoreCase(id)) {
            return true;
        }
        // The detail string has entries split by "~", and each entry is "uid|value". For example
        // "u1|5~u2|Rice" becomes two bold-label rows whose labels come from getUidtoName. Each
        // entry must contain a "|", or detailDt[1] throws.
        String responStr = mPresenter.getEventDetail(id);
        String[] detail = responStr.split("~");
        final StringBuffer tampung = new StringBuffer();
        for (int i = 0; i < detail.length; i++) {
            String dt = detail[i];
            String[] detailDt = dt.split("\\|");
            String label = KtvDbHelper.getUidtoName(detailDt[0]);
            String vlaue = detailDt[1];
            tampung.append("<b>");
            tampung.append(label);
            tampung.append(": </b>");
            tampung.append(vlaue);
            tampung.append("<br/>");
        }
        // The dialog's button looks up the tapped row by its id and opens FormSectionActivity for
        // that row's event. It only opens when the query returns a row, and errors are just
        // printed.
        DialogFactory.createGenericDetailDialog(this, tampung.toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The left join pairs the row with the row whose value equals its event. Only
                    // the row's own event, read as subEvent, is used to open the form.
                    String str = "select t1.value mainEvent, TrackedEntityDataValueFlow.event subEvent from TrackedEntityDataValueFlow \n" +
                            "left join TrackedEntityDataValueFlow t1 on t1.value = TrackedEntityDataValueFlow.event\n" +
                            "where TrackedEntityDataValueFlow.id = " + id + " limit 1";
                    ArrayList<HashMap> row = KtvDbHelper.getInstance().execSql2(str);
                    if (row.size() > 0) {
                        HashMap h = row.get(0);
                        String mainEventUid = h.get("mainEvent") + "";
                        String subEventUid = h.get("subEvent") + "";
                        startActivity(FormSectionActivity.getOpenEventIntent(GeoMapsActivity.this,  subEventUid));
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }).show();
        // Always consumed, so the map neither centres on the marker nor shows an info window.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The filter item opens the same reusable dialog as the filter label. Any other item,
        // including the toolbar's up button, closes the activity.
        if (id == R.id.action_filter) {
            if (eventFilterDialog == null) {
                eventFilterDialog = new EventFilterDialog();
            }
            eventFilterDialog.setFilterListener(this);
            FragmentManager fm = getSupportFragmentManager();
            eventFilterDialog.show(fm, EventFilterDialog.TAG);
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPolygonClick(Polygon polygon) {

        // Tags are set on event polygons when they are drawn, so a non-null tag is an event row
        // id.
        String id = polygon.getTag()+"";

        // Untagged polygons are land-use layer shapes: they open the legend.
        if ("null".equalsIgnoreCase(id)) {
            showLegendDialog();
            return;
        }

        // Same parsing as onMarkerClick: entries split by "~", then uid and value split by "|".
        String responStr = mPresenter.getEventDetail(id);
        String[] detail = responStr.split("~");
        final StringBuffer tampung = new StringBuffer();
        Log.d("respon Polygone", " yes ");
        for (int i = 0; i < detail.length; i++) {
            String dt = detail[i];
            String[] detailDt = dt.split("\\|");
            String label = KtvDbHelper.getUidtoName(detailDt[0]);
            String vlaue = detailDt[1];
            tampung.append("<b>");
            tampung.append(label);
            tampung.append(": </b>");
            tampung.append(vlaue);
            tampung.append("<br/>");
        }
        // Same lookup as in onMarkerClick: the row's event uid opens the form.
        DialogFactory.createGenericDetailDialog(this, tampung.toString(), v -> {
            try {
                String str = "select t1.value mainEvent, TrackedEntityDataValueFlow.event subEvent from TrackedEntityDataValueFlow \n" +
                        "left join TrackedEntityDataValueFlow t1 on t1.value = TrackedEntityDataValueFlow.event\n" +
                        "where TrackedEntityDataValueFlow.id = " + id + " limit 1";
                ArrayList<HashMap> row = KtvDbHelper.getInstance().execSql2(str);
                if (row.size() > 0) {
                    HashMap h = row.get(0);
                    String mainEventUid = h.get("mainEvent") + "";
                    String subEventUid = h.get("subEvent") + "";
                    startActivity(FormSectionActivity.getOpenEventIntent(GeoMapsActivity.this, subEventUid));
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case TAG_CODE_PERMISSION_LOCATION:
                // Checks the permission again instead of reading grantResults. When it is granted,
                // the service is started and bound on the application context, just as in
                // onCreate.
                if (canAccessLocation()) {
                    Intent startService = new Intent(getApplication(), GpsData.class);
                    getApplication().startService(startService);
                    getApplication().bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // When permission is refused the map still works, but without a position
                    // marker or my-location button.
                    Toast.makeText(this, getString(R.string.lbl_cannot_access_location), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // Every resume checks for missing layer files and downloads them off the main thread,
            // unless the downloads of an earlier resume are still running.
            LoadLocalKmlFile mL = new LoadLocalKmlFile("");
            // Runs downloadingLayer on a background thread. The task itself returns no layer.
            mL.execute();
            // Loads still pending from before are cancelled, and a fresh container takes the new
            // ones.
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = new CompositeSubscription();
            }
            mPresenter.attachView(this);
            // On the first resume the map is usually not ready yet, so onMapReady does the loading
            // instead.
            if (mMap == null) {
            } else {
                subscription.add(mPresenter.getMapEvent(filter, getApplicationContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(List<HashMap> results) {
        // Every result set redraws everything. Land-use layers are re-added first, so event
        // geometries are drawn above them.
        mMap.clear();
        mPositionMarker = null; // cleared with the map: the next fix adds it again
        setupLayer();
        for (int i = 0; i < results.size(); i++) {
            HashMap item = results.get(i);
            // Each row supplies a geometry JSON under "value" and a row id under "id". The id is
            // passed to MapUtil.geometryToMap together with the geometry, and the tap handlers
            // read event ids back from the tags.
            String json = item.get("value") + "";
            String id = item.get("id") + "";
            String name = item.get("name") + "";
            MapUtil.geometryToMap(mMap, id, json, false);
            // Set only when at least one event is drawn, so an empty result keeps the next GPS
            // fix's auto-zoom.
            first_start = false;
        }
    }
    @Override
    public void onError(String message) {

    }

    @Override
    public void destroy() {

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Inner class that writes the activity's location fields, so its values are seen by the
     * my-location button and by zoomToPoints.
     */
    public class GpsDataReceiver extends BroadcastReceiver {

        public static final String PROCESS_RESPONSE = "geotrace.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {


                // Missing extras default to 0. That makes lat and lon 0 act as no fix for
                // zoomToPoints.
                dLatitude = intent.getDoubleExtra("dlatitude", 0);
                dLongitude = intent.getDoubleExtra("dlongitude", 0);
                dAltitude = intent.getDoubleExtra("daltitude", 0);
                // Accuracy falls back to 0 here, not the field's starting value of -1.
                dAccuracy = intent.getFloatExtra("daccuracy", 0);
                long dTime = intent.getLongExtra("dtime", 0);
                String sProvider = intent.getStringExtra("provider");

                Location loc = new Location("");
                loc.setLatitude(dLatitude);
                loc.setLongitude(dLongitude);
                loc.setAltitude(dAltitude);
                loc.setAccuracy(dAccuracy);

                LatLng gpsLoc = new LatLng(dLatitude, dLongitude);

                // The position marker is created on the first fix (and after a clear of the map)
                // and only moved afterwards. If a broadcast arrives before onMapReady, mMap is
                // null. The exception is logged, and the marker is created on a later broadcast.
                if (mPositionMarker == null) {
                    MarkerOptions marker = new MarkerOptions().position(gpsLoc)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_field_agent));
                    // Throws while mMap is null. The catch below logs it and leaves
                    // mPositionMarker null, so a later broadcast tries again.
                    mPositionMarker = mMap.addMarker(marker);
                } else {
                    mPositionMarker.setPosition(gpsLoc);
                }

                // Zooms to the device once only, and only if onSuccess has not already drawn
                // events.
                if (first_start){
                    zoomToPoints(dLatitude, dLongitude, (int) dAltitude);
                    first_start = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connection for the GpsData service bound in onCreate or onRequestPermissionsResult. The same
     * object is passed to unbindService in onDestroy.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Checks the class name suffix so the connection only reacts to the GpsData service.
            if (name.getClassName().endsWith("GpsData")) {
                if (gpsData != null)
                    gpsData.stopUpdatingLocation();
                // Dropping the reference makes onDestroy skip stopUpdatingLocation after a
                // disconnect.
                gpsData = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (name.getClassName().endsWith("GpsData")) {
                GpsData.LocationServiceBinder binder = (GpsData.LocationServiceBinder) service;
                // The binder hands back the running service instance. The activity is passed in as
                // context so the service can begin delivering fixes.
                gpsData = binder.getService();

                gpsData.startUpdatingLocation(GeoMapsActivity.this);

            }
        }
    };

    /**
     * Fine location only. Coarse location alone counts as no permission here.
     */
    private boolean canAccessLocation() {
        return (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private boolean hasPermission(String perm) {
        return (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Does nothing while there is no fix (0, 0). runOnUiThread runs the move at once when already
     * on the main thread and posts it from any other thread. The camera lands at zoom 10.
     */
    public void zoomToPoints(double Latitude, double Longitude, int LEVEL_ZOOM) {
        if (Latitude == 0 && Longitude == 0) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LatLng loc = new LatLng(Latitude, Longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 10.0f));
            }
        });
    }

    private void zoomToMyLocation() {
    }

    /**
     * Main-thread handler. Posting through it makes a call run after work the map library has
     * already queued, such as the listener setup of newly built managers.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Run on a new thread from onCreate, it only hands zoomToMyLocation back to the main thread.
     */
    private Runnable centerAroundFix = new Runnable() {
        @Override
        public void run() {
        mHandler.post(new Runnable() {
            public void run() {
                zoomToMyLocation();
            }
        });
        }
    };

    /**
     * Moves the built-in compass by way of the map fragment's own view tree. It finds the
     * my-location button by its view tag, takes that button's parent, and after layout moves that
     * parent's child at index 4. The compass becomes a square as tall as it was, aligned top-right
     * with 20 dp margins, for example 40 px at density 2. Any mismatch in that view tree is caught
     * and printed.
     */
    private void setupCompassView() {
        try {
            mMap.getUiSettings().setCompassEnabled(true);
            if (mapFrag.getView() != null) {
                final ViewGroup parent = (ViewGroup) mapFrag.getView().findViewWithTag("GoogleMapMyLocationButton").getParent();
                parent.post(() -> {
                    try {
                        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
                        View compassView = parent.getChildAt(4);
                        RelativeLayout.LayoutParams compassLP = new RelativeLayout.LayoutParams(compassView.getHeight(), compassView.getHeight());
                        // The two-argument addRule with 0 clears a rule. The one-argument form
                        // sets the rule to TRUE.
                        compassLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        compassLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        compassLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        compassLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        compassLP.setMargins(marginPx, marginPx, marginPx, marginPx);
                        compassView.setLayoutParams(compassLP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Syncs the map with the land-use choices stored in preferences. For each layer key and each
     * area string, the file name is the area, "_", the key without spaces, and ".kml", so area "X"
     * and key "Lake" give "X_Lake.kml". A chosen file is re-added from the layer cache, or loaded
     * from disk if it exists. An unchosen one is removed and dropped from the cache.
     */
    private void setupLayer() {
        // Created once and shared by every layer loaded later.
        if (featureClickListener == null) {
            featureClickListener = new Layer.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(Feature feature) {
                    showLegendDialog();
                }
            };
        }
        if (OffilineOverlays == null)
            OffilineOverlays = this.getResources().getStringArray(R.array.land_use_layer_name);

        String[] layerKeys = this.getResources().getStringArray(R.array.land_use_layer_key);
        for (int i = 0; i < OffilineOverlays.length; i++) {

            // Preference keyed by the layer key, with a default of false. showLayersDialog writes
            // it and a failed download resets it.
            boolean chosen = PreferencesHelper.getInstance().getBoolean(layerKeys[i], false);

            CharSequence cs = layerKeys[i];
            // An exception skips the remaining areas for this key only. The loop then goes on with
            // the next key.
            try {
                String[] areaKTV = KtvSettingModule.getKMLAreaString();
                for(int y=0;y<areaKTV.length; y++) {
                    String word = areaKTV[y] + "_" + cs.toString().replace(" ", "") + ".kml";
                    if (chosen) {
                        if (this.layer.containsKey(word)) {
                            KmlLayer kmlFileLands = this.layer.get(word);

                            // After mMap.clear() the layer may still report that it is on the map.
                            // Removing it first lets addLayerToMap draw it again without doubles.
                            if (kmlFileLands.isLayerOnMap()) {
                                kmlFileLands.removeLayerFromMap();
                            }
                            kmlFileLands.addLayerToMap();
                            kmlFileLands.setOnFeatureClickListener(featureClickListener);
                            // Set again after the layer is added so that map taps keep reaching
                            // this activity's handlers.
                            mMap.setOnMarkerClickListener(this);
                            mMap.setOnPolygonClickListener(this);
                            mMap.setOnGroundOverlayClickListener(
                                    new GoogleMap.OnGroundOverlayClickListener() {
                                        @Override
                                        public void onGroundOverlayClick(GroundOverlay groundOverlay) {
                                            System.out.println("");
                                        }
                                    });
                        } else {
                            File f = new File(FileUtils.getAppDir(), word);

                            if (f.exists()) {
                                // A new layer is cached under its file name by LoadKml. Next time
                                // it comes from this.layer without being parsed again.
                                KmlLayer kmlFileLand1 = LoadKml(cs.toString(), getImagesCache(), layer, -1, word, mMap, this);
                                addKmlToMap(cs.toString(), kmlFileLand1);
                            }
                        }
                    } else {


                        if (this.layer.containsKey(word)) {
                            Layer kmlFileLands = this.layer.get(word);
                            if (kmlFileLands.isLayerOnMap()) {
                                kmlFileLands.removeLayerFromMap();
                            }
                            // Removed from the cache as well, so choosing the layer again reloads
                            // it from the file.
                            this.layer.remove(word);

                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("");
            }
        }
    }

    /**
     * Adds a freshly loaded layer. A null layer, which is what LoadKml returns when it fails, is
     * ignored.
     */
    private void addKmlToMap(String layerName, KmlLayer kmlLayer) {
        if (kmlLayer != null) {
            // Removing first keeps a layer from being drawn twice when it is added again.
            if (kmlLayer.isLayerOnMap()) {
                kmlLayer.removeLayerFromMap();
            }
            kmlLayer.addLayerToMap();
            kmlLayer.setOnFeatureClickListener(featureClickListener);
            // Posted after the posted call of LoadKml's new PolygonManager.
            mHandler.post(() -> { mMap.setOnMarkerClickListener(this); mMap.setOnPolygonClickListener(this); });
            mMap.setOnGroundOverlayClickListener(
                    new GoogleMap.OnGroundOverlayClickListener() {
                        @Override
                        public void onGroundOverlayClick(GroundOverlay groundOverlay) {
                            System.out.println("aa");
                        }
                    });
        }
    }

    /**
     * KML layers by file name. LoadKml fills it and setupLayer removes entries for layers that are
     * switched off.
     */
    private HashMap<String, KmlLayer> layer = new HashMap<>();
    /**
     * The images cache lives in a retained fragment, so it outlives the activity across
     * configuration changes.
     */
    private Renderer.ImagesCache getImagesCache() {
        FragmentManager fm = getSupportFragmentManager();
        RetainFragment retainFragment = RetainFragment.getOrCreate(fm);
        return retainFragment.imagesCache;
    }

    /**
     * A negative LayerId means reading the file from the app directory. Any other value is a raw
     * resource id, and those layers are not cached. Each file layer gets its own PolygonManager
     * whose polygon taps open the legend, while the marker, polyline and ground-overlay managers
     * are the shared ones. Returns null when reading or parsing fails.
     */
    public KmlLayer LoadKml(String layerName, Renderer.ImagesCache imagesCache, HashMap<String, KmlLayer> KLayer, int LayerId, String filename, GoogleMap map, Context context) {

        if (LayerId < 0) {



            KmlLayer kmlFileLand = null;
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(FileUtils.readBytesFromFile(FileUtils.getAppDir() + "/" + filename));
                // A new manager becomes the map's polygon click listener. That is why addKmlToMap
                // posts its own listener setup afterwards through mHandler.
                PolygonManager polygonManager = new PolygonManager(map){
                    @Override
                    public void onPolygonClick(Polygon polygon) {
                        super.onPolygonClick(polygon);
                        showLegendDialog();
                    }
                };
                kmlFileLand = new KmlLayer(map, stream, context, markerManager, polygonManager, polylineManager, groundOverlayManager, imagesCache);
                // Cached only once construction has succeeded, so a failed load leaves nothing in
                // the map.
                KLayer.put(filename, kmlFileLand);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return kmlFileLand;
        } else {
            KmlLayer kmlFileLand = null;
            try {
                kmlFileLand = new KmlLayer(map, LayerId, context);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return kmlFileLand;
        }
    }


    /**
     * Walks the first container, its first nested container and that container's first placemark,
     * whose geometry must be a MultiGeometry. It takes the first LatLng found and moves the camera
     * to bounds built from that one point. A missing level throws and is printed.
     */
    private void moveCameraToKml(KmlLayer kmlLayer) {
        //Retrieve the first container in the KML layer
        try {
            KmlContainer container = kmlLayer.getContainers().iterator().next();
            KmlContainer container2 = container.getContainers().iterator().next();
            KmlPlacemark placemark = container2.getPlacemarks().iterator().next();
            KmlMultiGeometry geometry = (KmlMultiGeometry) placemark.getGeometry();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            try {
                boolean isFirst = false;
                for (Geometry container3 : geometry.getGeometryObject()) {
                    ArrayList kk = (ArrayList) container3.getGeometryObject();
                    if (kk.size() > 0) {
                        // A polygon's geometry object is a list of rings, each a list of LatLng. A
                        // line string's is a flat list of LatLng. A point's is not a list, so the
                        // cast above throws and the inner catch prints it.
                        if (kk.get(0) instanceof ArrayList) {

                            ArrayList aa = (ArrayList) kk.get(0);
                            if (aa.size() > 0) {
                                Object bb = aa.get(0);
                                if (bb instanceof LatLng) {
                                    isFirst = true;
                                    builder.include((LatLng) aa.get(0));
                                    break;

                                }
                            }
                        } else {
                            Object bb = kk.get(0);
                            if (bb instanceof LatLng) {
                                isFirst = true;
                                builder.include((LatLng) kk.get(0));
                                break;

                            }
                        }
                    }
                    String aa = container3.getGeometryType();
                    System.out.println(aa);
                }
                // The camera only moves once a point has been found. Padding is 10 px inside the
                // full screen size.
                if (isFirst) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, 10));
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The legend lists only layers with a downloaded file for at least one area. Each row stays
     * hidden unless its view id matches a key name. The dialog can only be closed with its close
     * button.
     */
    private void showLegendDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_map_legend);

        String[] layerKeys = this.getResources().getStringArray(R.array.land_use_layer_key);
        final ArrayList<CharSequence> names = new ArrayList<>();
        final ArrayList<String> keys = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        // Loops over OffilineOverlays, which setupLayer, showLayersDialog or downloadingLayer fill
        // first.
        for (int i = 0; i < OffilineOverlays.length; i++) {
            CharSequence cs = layerKeys[i];
            String[] areaKTV = KtvSettingModule.getKMLAreaString();
            for(int y=0;y<areaKTV.length; y++) {

                String word = areaKTV[y] + "_" + layerKeys[i].toString().replace(" ", "") + ".kml";
                File f = new File(FileUtils.getAppDir(), word);


                if (f.exists()) {
                    // The map serves as a set of keys already seen, so a key with files in several
                    // areas is added once.
                    if (map.get(layerKeys[i].toString()) == null) {
                        map.put(layerKeys[i].toString(), layerKeys[i].toString());
                        names.add(OffilineOverlays[i]);
                        keys.add(layerKeys[i]);
                    }

                }
            }
        }
        AppCompatImageView btnClose = dialog.findViewById(R.id.btnClose);

        // Keys are compared with fixed view names. A key that is not listed here reveals no row.
        for(String key : keys){
            if(key.equals("ConversionProductionForest")){
                View layout = dialog.findViewById(R.id.ConversionProductionForest);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("ProtectedForest")){
                View layout = dialog.findViewById(R.id.ProtectedForest);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("NatureConservationForest")){
                View layout = dialog.findViewById(R.id.NatureConservationForest);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("NatureConservationTourismForest")){
                View layout = dialog.findViewById(R.id.NatureConservationTourismForest);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("ForestedPark")){
                View layout = dialog.findViewById(R.id.ForestedPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("HuntingPark")){
                View layout = dialog.findViewById(R.id.HuntingPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("MarineTourismPark")){
                View layout = dialog.findViewById(R.id.MarineTourismPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("MarineNatureTourismPark")){
                View layout = dialog.findViewById(R.id.MarineNatureTourismPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("MarineNationalPark")){
                View layout = dialog.findViewById(R.id.MarineNationalPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("NationalPark")){
                View layout = dialog.findViewById(R.id.NationalPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("NatureTourismPark")){
                View layout = dialog.findViewById(R.id.NatureTourismPark);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("NatureConservationArea")){
                View layout = dialog.findViewById(R.id.NatureConservationArea);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("MarineNatureConservationArea")){
                View layout = dialog.findViewById(R.id.MarineNatureConservationArea);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("Conservation")){
                View layout = dialog.findViewById(R.id.Conservation);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("MarineConservation")){
                View layout = dialog.findViewById(R.id.MarineConservation);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("WildlifeConservation")){
                View layout = dialog.findViewById(R.id.WildlifeConservation);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("FixedProduction")){
                View layout = dialog.findViewById(R.id.FixedProduction);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("Lake")){
                View layout = dialog.findViewById(R.id.Lake);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("Peatlands")){
                View layout = dialog.findViewById(R.id.Peatlands);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("Wetlands")){
                View layout = dialog.findViewById(R.id.Wetlands);
                layout.setVisibility(View.VISIBLE);
            }
            if(key.equals("OtherUsageArea")){
                View layout = dialog.findViewById(R.id.OtherUsageArea);
                layout.setVisibility(View.VISIBLE);
            }
        }


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers only layers whose file exists for some area, each key once, with checkboxes taken
     * from preferences. Toggles are saved right away, so even a cancelled dialog keeps them. Only
     * OK redraws through setupLayer, and otherwise the next reload applies them.
     */
    private void showLayersDialog() {
        if (OffilineOverlays == null)
            OffilineOverlays = this.getResources().getStringArray(R.array.land_use_layer_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        builder.setTitle(getString(R.string.lbl_select_map_layer));

        String[] layerKeys = this.getResources().getStringArray(R.array.land_use_layer_key);
        final ArrayList<CharSequence> names = new ArrayList<>();
        final ArrayList<String> keys = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < OffilineOverlays.length; i++) {
            CharSequence cs = layerKeys[i];
            String[] areaKTV = KtvSettingModule.getKMLAreaString();
            for(int y=0;y<areaKTV.length; y++) {

                String word = areaKTV[y] + "_" + layerKeys[i].toString().replace(" ", "") + ".kml";
                File f = new File(FileUtils.getAppDir(), word);

                // only layers already downloaded are offered, each key once
                if (f.exists()) {
                    if (map.get(layerKeys[i].toString()) == null) {
                        map.put(layerKeys[i].toString(), layerKeys[i].toString());
                        names.add(OffilineOverlays[i]);
                        keys.add(layerKeys[i]);
                    }
                }
            }
        }
        // names and keys are filled together, so index which in the click listener points to the
        // same layer in both lists.
        int size = keys.size();
        boolean[] checkedItems = new boolean[size];
        for (int i = 0; i < size; i++) {
            checkedItems[i] = PreferencesHelper.getInstance().getBoolean(keys.get(i), false);
        }
        builder.setMultiChoiceItems(names.toArray(new CharSequence[0]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                PreferencesHelper.getInstance().put(keys.get(which).toString(), isChecked);
            }
        });
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setupLayer();
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void updateButtonAndToolbar() {
        setToolbarTitle(getString(R.string.garden_lbl_land_use));

    }

    /**
     * AsyncTask wrapper whose only job is to run downloadingLayer on a background thread.
     */
    private class LoadLocalKmlFile extends AsyncTask<String, Void, KmlLayer> {
        private String mFileName;
        private int mResourceId = -1;

        LoadLocalKmlFile(String fileName) {
            mFileName = fileName;
        }

        @Override
        protected KmlLayer doInBackground(String... params) {
            downloadingLayer();
            return null;
        }

        @Override
        protected void onPostExecute(KmlLayer kmlLayer) {

        }
    }

    /**
     * Runs on a background thread. For each key and area whose file is missing, it counts the
     * download, shows the dialog on the first one, and starts an S3 transfer into the app
     * directory. When nothing is missing, totals stay 0 and no dialog appears.
     */
    private void downloadingLayer() {

        // Downloads of an earlier resume still running are left to finish and close the dialog.
        if (countDownload < totalDownload) return;
        totalDownload = 0;
        countDownload = 0;
        if (OffilineOverlays == null)
            OffilineOverlays = this.getResources().getStringArray(R.array.land_use_layer_name);

        String[] layerKeys = this.getResources().getStringArray(R.array.land_use_layer_key);
        for (int i = 0; i < OffilineOverlays.length; i++) {
            CharSequence cs = layerKeys[i];

            try {
                String[] areaKTV = KtvSettingModule.getKMLAreaString();
                for(int y=0;y<areaKTV.length; y++) {
                    String word = areaKTV[y] + "_" + cs.toString().replace(" ", "") + ".kml";
                    final File f = new File(FileUtils.getAppDir(), word);
                    if (!f.exists()) {
                        // Shown once per batch, at the first missing file. UI work is sent to the
                        // main thread.
                        if (totalDownload == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dlg.show();
                                }
                            });
                        }
                        totalDownload++;
                        // Sets up the transfer SDK's network-loss handler before a transfer is
                        // started.
                        TransferNetworkLossHandler.getInstance(this);
                        // Listener given with the call: a transfer that ends at once is not missed.
                        S3Util.getInstance().downloadFullBucketPath("quatalia/kml", word, f, new TransferListener() {
                            @Override
                            public void onStateChanged(int id, TransferState state) {
                                // A completed transfer counts toward closing the dialog. A FAILED
                                // state only switches the layer's preference off. onError also
                                // switches it off and counts the transfer as finished.
                                if (TransferState.COMPLETED == state) {
                                    checkProgressDownload();
                                    Log.e("DOWNLOADNEWS", "TransferState.COMPLETED " + id);
                                } else if (TransferState.FAILED == state) {

                                    // The preference key is the layer key, the same one setupLayer
                                    // and showLayersDialog read.
                                    PreferencesHelper.getInstance().put(cs.toString(), false);

                                }
                            }

                            @Override
                            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                int percentage;

                                // For example, 512 of 2048 bytes gives 25. A bytesTotal of 0
                                // yields NaN or infinity, which the int cast turns into 0 or
                                // Integer.MAX_VALUE. The value is only logged.
                                percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
                                Log.e("DOWNLOAD LANDUSE", "ID:" + id + "|bytesCurrent: " + bytesCurrent + "|bytesTotal: " + bytesTotal + "|" + percentage + "%");
                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                ex.printStackTrace();
                                PreferencesHelper.getInstance().put(cs.toString(), false);

                                checkProgressDownload();

                            }
                        })
                    ;
                    }
                }
            }catch(Exception e){

            }
        }
    }
    /**
     * Counts a finished transfer on the main thread and dismisses the dialog when the count equals
     * the total. With 3 downloads, the third call closes it. The count also rises when the dialog
     * is not showing.
     */
    private void checkProgressDownload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownload++;
                if (dlg.isShowing()) {
                    if (countDownload == totalDownload) {

                        dlg.dismiss();

                    }
                }
            }
        });
    }

    /**
     * Headless fragment kept across configuration changes by setRetainInstance, used only to hold
     * the KML images cache.
     */
    public static class RetainFragment extends Fragment {

        private static final String TAG = RetainFragment.class.getName();

        Renderer.ImagesCache imagesCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * Looks the fragment up by its tag and adds a new one if none is found. commit() is
         * asynchronous, so the tag lookup only finds the added fragment after the transaction has
         * run.
         */
        static RetainFragment getOrCreate(FragmentManager fragmentManager) {
            RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new RetainFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commit();
            }
            return fragment;
        }
    }

    /**
     * Intent without a main event uid extra.
     */
    public static Intent getIntent(Context context) {
        return getIntent(context, null);
    }

    /**
     * The uid extra is written only when it is not null.
     */
    public static Intent getIntent(Context context, String mainEventUid) {
        Intent intent = new Intent(context, GeoMapsActivity.class);
        if (mainEventUid != null) {
            intent.putExtra(ARG_MAIN_EVENT_UID, mainEventUid);
        }
        return intent;
    }

    /**
     * Reads the uid stored by getIntent(Context, String) and gives null when that key is missing
     * from the extras.
     */
    private String getArgMainEventUid() {
        return getIntent().getExtras().getString(ARG_MAIN_EVENT_UID, null);
    }
}
