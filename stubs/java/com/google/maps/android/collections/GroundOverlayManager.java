// Stand-in for com.google.maps.android.collections.GroundOverlayManager (android-maps-utils), see
// MapObjectManager. The stand-in map holds no ground overlays, so no collection ever has one.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;

public class GroundOverlayManager extends MapObjectManager<GroundOverlay, GroundOverlayManager.Collection>
        implements GoogleMap.OnGroundOverlayClickListener {

    public GroundOverlayManager(GoogleMap map) {
        super(map);
    }

    @Override
    void setListenersOnUnderlyingMap() {
        mMap.setOnGroundOverlayClickListener(this);
    }

    @Override
    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public void onGroundOverlayClick(GroundOverlay groundOverlay) {
    }

    public class Collection extends MapObjectManager<GroundOverlay, Collection>.Collection {
    }
}
