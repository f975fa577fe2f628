// Stand-in for com.google.maps.android.data.Geometry (android-maps-utils).
package com.google.maps.android.data;

public interface Geometry<T> {
    String getGeometryType();

    T getGeometryObject();
}
