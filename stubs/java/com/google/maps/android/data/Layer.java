// Stand-in for com.google.maps.android.data.Layer (android-maps-utils): a set of features that is
// put on or taken off a map as one.
package com.google.maps.android.data;

public abstract class Layer {

    public interface OnFeatureClickListener {
        void onFeatureClick(Feature feature);
    }

    public abstract void addLayerToMap();

    public abstract void removeLayerFromMap();

    public abstract boolean isLayerOnMap();

    public abstract void setOnFeatureClickListener(OnFeatureClickListener listener);
}
