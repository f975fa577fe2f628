// Stand-in for com.google.maps.android.data.kml.KmlPolygon (android-maps-utils): outer ring and
// holes; the geometry object lists the outer ring first.
package com.google.maps.android.data.kml;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Geometry;

import java.util.ArrayList;
import java.util.List;

public class KmlPolygon implements Geometry<List<List<LatLng>>> {

    private final List<LatLng> mOuter;
    private final List<List<LatLng>> mInner;

    public KmlPolygon(List<LatLng> outer, List<List<LatLng>> inner) {
        mOuter = outer;
        mInner = inner;
    }

    @Override
    public String getGeometryType() {
        return "Polygon";
    }

    @Override
    public List<List<LatLng>> getGeometryObject() {
        List<List<LatLng>> rings = new ArrayList<>();
        rings.add(mOuter);
        // Null holes throw NullPointerException here; the library then returns only the outer
        // ring.
        rings.addAll(mInner);
        return rings;
    }

    public List<LatLng> getOuterBoundaryCoordinates() {
        return mOuter;
    }

    public List<List<LatLng>> getInnerBoundaryCoordinates() {
        return mInner;
    }
}
