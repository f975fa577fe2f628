// Stand-in for com.google.maps.android.collections.PolygonManager (android-maps-utils), see
// MapObjectManager.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

public class PolygonManager extends MapObjectManager<Polygon, PolygonManager.Collection>
        implements GoogleMap.OnPolygonClickListener {

    public PolygonManager(GoogleMap map) {
        super(map);
    }

    @Override
    void setListenersOnUnderlyingMap() {
        // The library skips this call when the map is null; this stub makes it unconditionally.
        mMap.setOnPolygonClickListener(this);
    }

    @Override
    public Collection newCollection() {
        return new Collection();
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        Collection collection = mAllObjects.get(polygon);
        if (collection != null && collection.mPolygonClickListener != null) {
            collection.mPolygonClickListener.onPolygonClick(polygon);
        }
    }

    public class Collection extends MapObjectManager<Polygon, Collection>.Collection {
        private GoogleMap.OnPolygonClickListener mPolygonClickListener;

        public Polygon addPolygon(PolygonOptions options) {
            Polygon polygon = mMap.addPolygon(options);
            add(polygon);
            return polygon;
        }

        public boolean remove(Polygon polygon) {
            if (super.remove(polygon)) {
                polygon.remove();
                return true;
            }
            return false;
        }

        public void setOnPolygonClickListener(GoogleMap.OnPolygonClickListener listener) {
            mPolygonClickListener = listener;
        }
    }
}
