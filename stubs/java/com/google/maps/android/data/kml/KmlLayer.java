// Stand-in for com.google.maps.android.data.kml.KmlLayer (android-maps-utils) over the stand-in
// GoogleMap: it really parses the KML stream (XmlPullParser) for Document/Folder containers and
// the Polygon and MultiGeometry placemarks in them, and draws the polygons through a collection of
// the given PolygonManager. Other geometries, styles and images are not read.
package com.google.maps.android.data.kml;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.collections.GroundOverlayManager;
import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolygonManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.data.Geometry;
import com.google.maps.android.data.Layer;
import com.google.maps.android.data.Renderer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmlLayer extends Layer {

    private final PolygonManager.Collection mPolygons;
    /** Root placemarks and containers of the file. */
    private final KmlContainer mRoot;
    private final Map<Polygon, KmlPlacemark> mDrawn = new HashMap<>();
    private boolean mLayerOnMap;

    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        this(map, context.getResources().openRawResource(resourceId), context, new MarkerManager(map),
                new PolygonManager(map), new PolylineManager(map), new GroundOverlayManager(map), null);
    }

    /**
     * The map, context, marker, polyline and ground overlay managers and images cache are ignored
     * here, while the real layer draws, listens and caches through them.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context, MarkerManager markerManager,
                    PolygonManager polygonManager, PolylineManager polylineManager,
                    GroundOverlayManager groundOverlayManager, Renderer.ImagesCache imagesCache)
            throws XmlPullParserException, IOException {
        if (stream == null) {
            throw new IllegalArgumentException("KML InputStream cannot be null");
        }
        mPolygons = polygonManager.newCollection();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        try {
            parser.setInput(stream, null);
            mRoot = new KmlContainer();
            readContainer(parser, mRoot, null);
        } finally {
            stream.close();
        }
    }

    public Iterable<KmlContainer> getContainers() {
        return mRoot.getContainers();
    }

    @Override
    public void addLayerToMap() {
        if (!mLayerOnMap) {
            draw(mRoot);
            mLayerOnMap = true;
        }
    }

    @Override
    public void removeLayerFromMap() {
        for (Polygon polygon : mDrawn.keySet()) {
            mPolygons.remove(polygon);
        }
        mDrawn.clear();
        mLayerOnMap = false;
    }

    /** True from addLayerToMap until removeLayerFromMap, even when the map was cleared meanwhile. */
    @Override
    public boolean isLayerOnMap() {
        return mLayerOnMap;
    }

    @Override
    public void setOnFeatureClickListener(final OnFeatureClickListener listener) {
        // Only polygon clicks reach the listener; the real layer also reports clicks on markers,
        // lines and overlays.
        mPolygons.setOnPolygonClickListener(polygon -> {
            KmlPlacemark placemark = mDrawn.get(polygon);
            if (placemark != null && listener != null) {
                listener.onFeatureClick(placemark);
            }
        });
    }

    private void draw(KmlContainer container) {
        for (KmlPlacemark placemark : container.mPlacemarks) {
            draw(placemark, placemark.getGeometry());
        }
        for (KmlContainer child : container.mContainers) {
            draw(child);
        }
    }

    private void draw(KmlPlacemark placemark, Geometry geometry) {
        if (geometry instanceof KmlMultiGeometry) {
            for (Geometry part : ((KmlMultiGeometry) geometry).getGeometryObject()) {
                draw(placemark, part);
            }
        } else if (geometry instanceof KmlPolygon) {
            KmlPolygon kmlPolygon = (KmlPolygon) geometry;
            PolygonOptions options = new PolygonOptions().addAll(kmlPolygon.getOuterBoundaryCoordinates())
                    .clickable(true);
            for (List<LatLng> hole : kmlPolygon.getInnerBoundaryCoordinates()) {
                options.addHole(hole);
            }
            mDrawn.put(mPolygons.addPolygon(options), placemark);
        }
    }

    /** Reads up to the end tag `end` (the whole document when null). */
    private static void readContainer(XmlPullParser parser, KmlContainer container, String end)
            throws XmlPullParserException, IOException {
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = localName(parser);
            if (event == XmlPullParser.END_TAG && name.equals(end)) {
                return;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (name.equals("Document") || name.equals("Folder")) {
                KmlContainer child = new KmlContainer();
                readContainer(parser, child, name);
                container.mContainers.add(child);
            } else if (name.equals("Placemark")) {
                container.mPlacemarks.add(readPlacemark(parser));
            }
        }
    }

    private static KmlPlacemark readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<Geometry> geometries = new ArrayList<>();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = localName(parser);
            if (event == XmlPullParser.END_TAG && name.equals("Placemark")) {
                break;
            }
            if (event == XmlPullParser.START_TAG && name.equals("Polygon")) {
                geometries.add(readPolygon(parser));
            }
        }
        Geometry geometry = geometries.size() == 1 ? geometries.get(0)
                : geometries.isEmpty() ? null : new KmlMultiGeometry(new ArrayList<>(geometries));
        return new KmlPlacemark(geometry);
    }

    private static KmlPolygon readPolygon(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<LatLng> outer = new ArrayList<>();
        List<List<LatLng>> inner = new ArrayList<>();
        boolean inInner = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = localName(parser);
            if (event == XmlPullParser.END_TAG && name.equals("Polygon")) {
                break;
            }
            if (event == XmlPullParser.START_TAG) {
                if (name.equals("innerBoundaryIs")) {
                    inInner = true;
                } else if (name.equals("outerBoundaryIs")) {
                    inInner = false;
                } else if (name.equals("coordinates")) {
                    List<LatLng> ring = coordinates(parser.nextText());
                    if (inInner) {
                        inner.add(ring);
                    } else {
                        outer = ring;
                    }
                }
            }
        }
        return new KmlPolygon(outer, inner);
    }

    /** "lng,lat[,alt] lng,lat[,alt] ..." */
    private static List<LatLng> coordinates(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            if (parts.length >= 2) {
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        return points;
    }

    private static String localName(XmlPullParser parser) {
        String name = parser.getName();
        if (name == null) {
            return "";
        }
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }
}
