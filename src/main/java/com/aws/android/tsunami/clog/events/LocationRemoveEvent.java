package com.aws.android.tsunami.clog.events;

/**
 * Triggered when the user removes a location
 */
public class LocationRemoveEvent extends BaseLocationEvent {
    /**
     * Location fields come from the BaseLocationEvent setters; type "user.location.remove".
     */
    private static final String TYPE = "user.location.remove";

    @Override
    public String getType() {
        return TYPE;
    }
}
