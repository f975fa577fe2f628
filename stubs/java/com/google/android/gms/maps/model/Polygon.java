// Stand-in for com.google.android.gms.maps.model.Polygon (play-services-maps): a polygon kept by
// the stand-in GoogleMap until removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final String id;
    private final List<Polygon> owner;
    private final PolygonOptions options;
    private Object tag;

    public Polygon(String id, PolygonOptions options, List<Polygon> owner) {
        this.id = id;
        this.owner = owner;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public List<List<LatLng>> getHoles() {
        return options.holes;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public boolean isClickable() {
        return options.clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Only drops it from the list given at construction; the real one takes it off the map.
     */
    public void remove() {
        owner.remove(this);
    }
}
