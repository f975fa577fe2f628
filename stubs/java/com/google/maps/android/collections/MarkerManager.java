// Stand-in for com.google.maps.android.collections.MarkerManager (android-maps-utils), see
// MapObjectManager.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MarkerManager extends MapObjectManager<Marker, MarkerManager.Collection>
        implements GoogleMap.OnMarkerClickListener {

    public MarkerManager(GoogleMap map) {
        super(map);
    }

    @Override
    void setListenersOnUnderlyingMap() {
        // Only the click listener; the real manager also takes the info window, drag and
        // long-click listeners.
        mMap.setOnMarkerClickListener(this);
    }

    @Override
    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Collection collection = mAllObjects.get(marker);
        if (collection != null && collection.mMarkerClickListener != null) {
            return collection.mMarkerClickListener.onMarkerClick(marker);
        }
        return false;
    }

    public class Collection extends MapObjectManager<Marker, Collection>.Collection {
        private GoogleMap.OnMarkerClickListener mMarkerClickListener;

        public Marker addMarker(MarkerOptions options) {
            Marker marker = mMap.addMarker(options);
            add(marker);
            return marker;
        }

        public boolean remove(Marker marker) {
            if (super.remove(marker)) {
                marker.remove();
                return true;
            }
            return false;
        }

        public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
            mMarkerClickListener = listener;
        }
    }
}
