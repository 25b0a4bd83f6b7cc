// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no registry
// serves: a plain map view that keeps its centre, zoom and overlays and has each overlay draw
// itself, with only the members the app calls. It draws no map imagery.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns points on the earth into the map view's pixels and back: Web Mercator, the world
 * 256 x 2^zoom pixels wide, the map's centre in the middle of the view.
 */
public class Projection {

    private static final double EQUATOR_METERS = 40075016.686;

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint point, Point out) {
        Point result = out == null ? new Point() : out;
        double[] p = world(point);
        double[] c = world(mapView.getMapCenter());
        result.set((int) Math.round(p[0] - c[0] + mapView.getWidth() / 2.0),
                (int) Math.round(p[1] - c[1] + mapView.getHeight() / 2.0));
        return result;
    }

    public GeoPoint fromPixels(int x, int y) {
        double[] c = world(mapView.getMapCenter());
        double size = worldSize();
        double wx = c[0] + x - mapView.getWidth() / 2.0;
        double wy = c[1] + y - mapView.getHeight() / 2.0;
        double lon = wx / size * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    /** The pixels that so many metres along the equator take at the current zoom. */
    public float metersToEquatorPixels(float meters) {
        return (float) (meters / EQUATOR_METERS * worldSize());
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, mapView.getZoomLevel());
    }

    /**
     * Latitudes are clamped to +-80 degrees, as the map library the overlays were written for does:
     * LayerOverlay stretches the 85-degree corners by MAP_HACK (28.75 x 2^zoom px, the distance from
     * 80 degrees to the edge of the Mercator world) to reach the world's top and bottom.
     */
    private double[] world(GeoPoint point) {
        double size = worldSize();
        double lat = Math.max(-80.0, Math.min(80.0, point.getLatitudeE6() / 1e6));
        double sin = Math.sin(Math.toRadians(lat));
        return new double[] {(point.getLongitudeE6() / 1e6 + 180.0) / 360.0 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }
}
