// Stand-in for com.google.maps.android.data.kml.KmlContainer (android-maps-utils): a Document or
// Folder with its placemarks and nested containers.
package com.google.maps.android.data.kml;

import java.util.ArrayList;
import java.util.List;

public class KmlContainer {

    final List<KmlContainer> mContainers = new ArrayList<>();
    final List<KmlPlacemark> mPlacemarks = new ArrayList<>();

    public Iterable<KmlContainer> getContainers() {
        return mContainers;
    }

    public Iterable<KmlPlacemark> getPlacemarks() {
        return mPlacemarks;
    }
}
