/*
 * Snapshot of one lightning flash, copied from a FlashParser at construction and exposed only
 * through getters.
 */
package com.aws.me.lib.data.lightning;

import com.aws.me.lib.data.Point;

public class Flash {


    private long flashTime;
    private long flashId;
    private Point flashPoint;

    public Flash(FlashParser fparser) {

        flashTime = fparser.getFlashTime();
        flashId = fparser.getFlashId();
        // Point takes longitude first as x, so the latitude getter reads y and the longitude
        // getter reads x.
        flashPoint = new Point(fparser.getFlashLon(), fparser.getFlashLat());

    }

    public long getFlashTime() {
        return flashTime;
    }

    public long getFlashId() {
        return flashId;
    }

    public double getFlashLatitude() {
        return flashPoint.getY();
    }

    public double getFlashLongitude() {
        return flashPoint.getX();
    }


}
