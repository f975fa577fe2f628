// Stand-in for com.google.maps.android.collections.MapObjectManager (android-maps-utils, over the
// stand-in GoogleMap). As in the library, the constructor POSTS to the main looper the call that
// makes the manager the map's click listener, and the manager hands a tap on one of its objects to
// the listener of the collection holding it.
package com.google.maps.android.collections;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class MapObjectManager<O, C extends MapObjectManager.Collection> {

    protected final GoogleMap mMap;
    protected final Map<O, C> mAllObjects = new HashMap<>();

    public MapObjectManager(GoogleMap map) {
        mMap = map;
        new Handler(Looper.getMainLooper()).post(this::setListenersOnUnderlyingMap);
    }

    abstract void setListenersOnUnderlyingMap();

    public abstract C newCollection();

    public class Collection {
        private final Set<O> mObjects = new LinkedHashSet<>();

        @SuppressWarnings("unchecked")
        protected void add(O object) {
            mObjects.add(object);
            mAllObjects.put(object, (C) this);
        }

        protected boolean remove(O object) {
            mAllObjects.remove(object);
            return mObjects.remove(object);
        }
    }
}
