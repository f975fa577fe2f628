// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): names the
// image of a marker (a drawable resource id, or 0 for the default pin).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
