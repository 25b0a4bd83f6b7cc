package com.aws.android.lib.event.location;

import android.location.Location;

import com.aws.android.lib.event.Event;

/**
 * * This event is triggered when the device reports a location fix.
 */
public class LocationFixEvent extends Event {

    private final Location location;

    public LocationFixEvent(Object source, Location location) {
        super(source);
        this.location = location;
    }

    /** The fix as the device's location provider gave it. */
    public Location getLocation() {
        return location;
    }
}
