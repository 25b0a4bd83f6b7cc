/*
 * Location event with type user.location.update; its location fields come from the
 * BaseLocationEvent setters.
 */
package com.aws.android.tsunami.clog.events;

/**
 * When a location is updated.
 */
public class LocationUpdateEvent extends BaseLocationEvent {
    private static final String TYPE = "user.location.update";

    @Override
    public String getType() {
        return TYPE;
    }
}
