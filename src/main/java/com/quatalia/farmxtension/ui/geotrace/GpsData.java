/*
 * Runs as a bound service that turns platform location fixes into app-local broadcasts. A client
 * binds, gets the service through LocationServiceBinder.getService, and calls
 * startUpdatingLocation, which registers this service as the listener on each enabled provider.
 * Every fix then goes through onLocationChanged into one broadcast. The shared locationManager
 * field is non-null from a start until the next stop, and stopUpdatingLocation or onDestroy
 * unregisters the listener.
 */
package com.quatalia.farmxtension.ui.geotrace;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

/**
 * Position of the device from the platform LocationManager (GPS and network providers), sent to the
 * app as a broadcast Intent("location") with extras dlatitude, dlongitude, daltitude (double),
 * daccuracy (float), dtime (long) and provider. Started and bound by the map screen, which starts
 * the updates through the binder once it holds the location permission.
 */
public class GpsData extends Service implements LocationListener {

    /**
     * Action of the broadcast; receivers must filter on this string.
     */
    public static final String ACTION_LOCATION = "location";
    private static final String TAG = "GpsData";
    /**
     * A provider reports at most about every 2 seconds, and only after the device has moved at
     * least 1 metre.
     */
    private static final long MIN_TIME_MS = 2000;
    private static final float MIN_DISTANCE_M = 1;

    private final IBinder binder = new LocationServiceBinder();
    private LocationManager locationManager;

    /**
     * Hands a bound client this running service instance so it can call start and stop directly.
     */
    public class LocationServiceBinder extends Binder {
        public GpsData getService() {
            return GpsData.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it; the
        // bound screen starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so the LocationManager does not keep calling back into a
        // destroyed service.
        stopUpdatingLocation();
        super.onDestroy();
    }

    /** Asks every enabled provider (GPS, network) for updates; the last known fix is sent at once. */
    @SuppressLint("MissingPermission")
    public void startUpdatingLocation(Context context) {
        // Clears any earlier registration first, so calling start twice does not register the
        // listener twice.
        stopUpdatingLocation();
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                // Callbacks are delivered on the main looper, so onLocationChanged runs on the
                // main thread.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix across the providers, compared by fix time: a GPS
                // fix at time 1000 loses to a network fix at time 1500.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // A SecurityException (no permission) or IllegalArgumentException (unknown
                // provider) skips only this provider; the loop goes on to the next.
                Log.w(TAG, "no updates from " + provider, e);
            }
        }
        if (best != null) {
            // Sends the cached fix at once, before any fresh update arrives; nothing is sent when
            // no provider had one.
            onLocationChanged(best);
        }
    }

    public void stopUpdatingLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION);
        // Restricting the broadcast to this package keeps other apps from receiving the position.
        intent.setPackage(getPackageName());
        intent.putExtra("dlatitude", location.getLatitude());
        intent.putExtra("dlongitude", location.getLongitude());
        intent.putExtra("daltitude", location.getAltitude());
        intent.putExtra("daccuracy", location.getAccuracy());
        intent.putExtra("dtime", location.getTime());
        intent.putExtra("provider", location.getProvider());
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
