// Stand-in for com.google.maps.android.data.kml.KmlPlacemark (android-maps-utils).
package com.google.maps.android.data.kml;

import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;

public class KmlPlacemark extends Feature {

    /**
     * The real constructor also takes style and properties.
     */
    public KmlPlacemark(Geometry geometry) {
        super(geometry);
    }
}
