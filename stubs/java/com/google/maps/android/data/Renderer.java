// Stand-in for com.google.maps.android.data.Renderer (android-maps-utils); only its images cache
// type is named here (the KML stand-in loads no images).
package com.google.maps.android.data;

public class Renderer {

    public static final class ImagesCache {
    }
}
