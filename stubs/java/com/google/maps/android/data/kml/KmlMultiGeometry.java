// Stand-in for com.google.maps.android.data.kml.KmlMultiGeometry (android-maps-utils).
package com.google.maps.android.data.kml;

import com.google.maps.android.data.Geometry;

import java.util.ArrayList;
import java.util.List;

public class KmlMultiGeometry implements Geometry<List<Geometry>> {

    private final ArrayList<Geometry> mGeometries;

    public KmlMultiGeometry(ArrayList<Geometry> geometries) {
        // Null is kept; the library throws IllegalArgumentException for it.
        mGeometries = geometries;
    }

    @Override
    public String getGeometryType() {
        return "MultiGeometry";
    }

    @Override
    public List<Geometry> getGeometryObject() {
        return mGeometries;
    }
}
