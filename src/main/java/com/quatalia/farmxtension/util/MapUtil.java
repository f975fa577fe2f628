/*
 * Parses a GeoJSON geometry string with Gson and adds it to a GoogleMap as one marker or one or
 * more polygons, each tagged with the caller's id. Every point drawn is also collected into a
 * bounds builder so the camera can be fitted to the whole shape afterwards. Parse errors, missing
 * fields and camera errors are caught and logged rather than thrown.
 */
package com.quatalia.farmxtension.util;

import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing of stored geometries on a map.
 */
public final class MapUtil {

    private static final String TAG = "MapUtil";
    private static final int POLYGON_STROKE = 0xffffeb3b;
    /**
     * Uses the same colour as the stroke, with a lower alpha byte so the map shows through the
     * fill.
     */
    private static final int POLYGON_FILL = 0x55ffeb3b;

    private MapUtil() {
    }

    /**
     * Draws a GeoJSON geometry (Point, Polygon or MultiPolygon; coordinates are [longitude,
     * latitude]) as a marker or clickable polygons, each tagged with id. With moveCamera the camera
     * is centred on the geometry. A value that is not such a geometry draws nothing.
     */
    public static void geometryToMap(GoogleMap map, String id, String geometryJson, boolean moveCamera) {
        // Gathers every drawn point. With no points, such as a Polygon with empty coordinates,
        // build() throws and the catch below logs it.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        try {
            // Malformed JSON, a non-object value, or a missing "type" or "coordinates" field all
            // throw RuntimeExceptions, which the catch below logs.
            JsonObject geometry = JsonParser.parseString(geometryJson).getAsJsonObject();
            String type = geometry.get("type").getAsString();
            JsonArray coordinates = geometry.getAsJsonArray("coordinates");
            if ("Point".equals(type)) {
                // For a Point, "coordinates" is a single [longitude, latitude] position, not a
                // list of positions.
                LatLng point = latLng(coordinates);
                Marker marker = map.addMarker(new MarkerOptions().position(point));
                marker.setTag(id);
                bounds.include(point);
            } else if ("Polygon".equals(type)) {
                addPolygon(map, id, coordinates, bounds);
            } else if ("MultiPolygon".equals(type)) {
                // Each MultiPolygon element is a whole polygon, meaning its own list of rings, and
                // every one gets the same id tag.
                for (JsonElement polygon : coordinates) {
                    addPolygon(map, id, polygon.getAsJsonArray(), bounds);
                }
            } else {
                Log.w(TAG, "geometry type not drawn: " + type);
                // Returns before the camera move, so an unknown type leaves both the map and the
                // camera as they were.
                return;
            }
            if (moveCamera) {
                // The padding is 50 pixels on each side. If the map has no size yet this call
                // throws, and the shapes already added stay on the map.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "not a geometry: " + geometryJson, e);
        }
    }

    /** rings: the outer ring, then the holes. */
    private static void addPolygon(GoogleMap map, String id, JsonArray rings, LatLngBounds.Builder bounds) {
        PolygonOptions options = new PolygonOptions().strokeColor(POLYGON_STROKE).fillColor(POLYGON_FILL)
                .strokeWidth(4).zIndex(1).clickable(true);
        // Ring 0 becomes the outline and every later ring becomes a hole. Hole points still widen
        // the bounds, though they lie inside the outline.
        for (int i = 0; i < rings.size(); i++) {
            List<LatLng> ring = new ArrayList<>();
            for (JsonElement position : rings.get(i).getAsJsonArray()) {
                LatLng point = latLng(position.getAsJsonArray());
                ring.add(point);
                bounds.include(point);
            }
            if (i == 0) {
                options.addAll(ring);
            } else {
                options.addHole(ring);
            }
        }
        Polygon polygon = map.addPolygon(options);
        polygon.setTag(id);
    }

    private static LatLng latLng(JsonArray position) {
        // Swaps GeoJSON's order, so [106.8, -6.2] becomes LatLng(-6.2, 106.8). A third value such
        // as altitude is ignored.
        return new LatLng(position.get(1).getAsDouble(), position.get(0).getAsDouble());
    }
}
