// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no registry
// serves: a plain map view that keeps its centre, zoom and overlays and has each overlay draw
// itself, with only the members the app calls. It draws no map imagery.
package com.google.android.maps;

/** A point on the earth in microdegrees. */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
