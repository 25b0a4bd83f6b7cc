// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that no registry
// serves: a plain map view that keeps its centre, zoom and overlays and has each overlay draw
// itself, with only the members the app calls. It draws no map imagery.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** Something drawn over a {@link MapView}. */
public abstract class Overlay {

    /** Draws the overlay: first the shadow pass, then the overlay itself; true asks for another frame. */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
}
