package com.quatalia.farmxtension.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * One position of the device, from the GPS or network provider: the last known one when there is
 * one, otherwise the first fix within {@link #TIMEOUT_MS}. The caller holds the location permission.
 */
public class LocationUtils {

    public static final long TIMEOUT_MS = 20000;

    /** Receives the outcome of {@link #getLocation} on the main thread. */
    public abstract static class LocationResult {
        /** The position, or null when none came within the timeout. */
        public abstract void gotLocation(Location location);

        /** Neither the GPS nor the network provider is switched on. */
        public abstract void networkOrGpsDisabled();

        /** The provider was switched off while a fix was awaited. */
        public abstract void providerDisabled(String provider);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationManager mLocationManager;
    private LocationResult mResult;
    private boolean mDone;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            finish(location);
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            if (!mDone) {
                mResult.providerDisabled(provider);
            }
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    @SuppressLint("MissingPermission")
    public void getLocation(Activity activity, LocationResult result) {
        if (activity == null) {
            return;
        }
        mResult = result;
        mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (isEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            result.networkOrGpsDisabled();
            return;
        }
        try {
            Location best = null;
            for (String provider : providers) {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                finish(best);
                return;
            }
            for (String provider : providers) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
            }
            mHandler.postDelayed(() -> finish(null), TIMEOUT_MS);
        } catch (SecurityException e) {
            finish(null);
        }
    }

    private boolean isEnabled(String provider) {
        try {
            return mLocationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private void finish(Location location) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacksAndMessages(null);
        mLocationManager.removeUpdates(mListener);
        mResult.gotLocation(location);
    }
}
