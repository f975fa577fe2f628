// Stand-in for com.google.maps.android.data.kml.KmlPlacemark (android-maps-utils): a feature with
// its KML name and the fill colour of its inline PolyStyle (0 when none).
package com.google.maps.android.data.kml;

import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Geometry;

import java.util.Map;

public class KmlPlacemark extends Feature {

    private final int mFillColor;

    public KmlPlacemark(Geometry geometry, Map<String, String> properties, int fillColor) {
        super(geometry, properties);
        mFillColor = fillColor;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
