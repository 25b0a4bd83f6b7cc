package com.aws.android.lib.maps;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.aws.me.lib.manager.map.MapInterface;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * The app's map view: the map the layer overlays draw on. It has no title band or legend of its
 * own, and no animation controls.
 */
public class BaseMapView extends MapView implements MapInterface {

    public BaseMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    public void relayout() {
        requestLayout();
    }

    public void invalidateMap() {
        invalidate();
    }

    public void setRepaintRequired() {
        postInvalidate();
    }

    public int getZoom() {
        return getZoomLevel();
    }

    public int getTitleHeight() {
        return 0;
    }

    public int getLegendHeight() {
        return 0;
    }

    /** The map shows no animation controls, so there is nothing to switch. */
    public void enableMapAnimation(boolean enabled) {
    }

    /**
     * Moves the map just enough that the point lies inside the view less the given margins
     * (left, top, right, bottom).
     */
    public void clampPosition(GeoPoint point, Rect margins) {
        Point at = getProjection().toPixels(point, null);
        int dx = Math.min(0, at.x - margins.left) + Math.max(0, at.x - (getWidth() - margins.right));
        int dy = Math.min(0, at.y - margins.top) + Math.max(0, at.y - (getHeight() - margins.bottom));
        if (dx != 0 || dy != 0) {
            getController().setCenter(getProjection().fromPixels(getWidth() / 2 + dx, getHeight() / 2 + dy));
        }
    }
}
