// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no registry
// serves: a plain map view that keeps its centre, zoom and overlays and has each overlay draw
// itself, with only the members the app calls. It draws no map imagery.
package com.google.android.maps;

/** Moves a {@link MapView}. */
public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint center) {
        mapView.center = center;
        mapView.postInvalidate();
    }

    /** Zoom 0 shows the whole world on one 256-pixel tile; each level doubles it. */
    public int setZoom(int zoom) {
        mapView.zoom = Math.max(0, Math.min(MapView.MAX_ZOOM, zoom));
        mapView.postInvalidate();
        return mapView.zoom;
    }
}
