package com.aws.android.tsunami.clog.events;

/**
 * The user adds a location.
 */
public class LocationAddEvent extends BaseLocationEvent {
    /**
     * Location fields come from the BaseLocationEvent setters; type "user.location.add".
     */
    private static final String TYPE = "user.location.add";
    @Override
    public String getType() {
        return TYPE;
    }

}
