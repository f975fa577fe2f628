// Stand-in for com.google.maps.android.data.Feature (android-maps-utils): a geometry of a layer.
package com.google.maps.android.data;

public class Feature {

    private final Geometry mGeometry;

    public Feature(Geometry geometry) {
        mGeometry = geometry;
    }

    public Geometry getGeometry() {
        return mGeometry;
    }
}
