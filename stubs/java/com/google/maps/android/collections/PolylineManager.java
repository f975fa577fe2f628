// Stand-in for com.google.maps.android.collections.PolylineManager (android-maps-utils). The
// stand-in map draws no polylines (the KML stand-in reads polygons only), so it holds nothing.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;

public class PolylineManager extends MapObjectManager<Object, PolylineManager.Collection> {

    public PolylineManager(GoogleMap map) {
        super(map);
    }

    @Override
    void setListenersOnUnderlyingMap() {
    }

    @Override
    public Collection newCollection() {
        return new Collection();
    }

    public class Collection extends MapObjectManager<Object, Collection>.Collection {
    }
}
