// Stand-in for com.google.maps.android.data.Feature (android-maps-utils): a geometry with its
// properties (for KML: name, description).
package com.google.maps.android.data;

import java.util.HashMap;
import java.util.Map;

public class Feature {

    protected final Map<String, String> mProperties = new HashMap<>();
    private final Geometry mGeometry;

    public Feature(Geometry geometry, Map<String, String> properties) {
        mGeometry = geometry;
        if (properties != null) {
            mProperties.putAll(properties);
        }
    }

    public Geometry getGeometry() {
        return mGeometry;
    }

    public String getProperty(String property) {
        return mProperties.get(property);
    }
}
