/*
 * Copies one alert's fields from an NwsAlertParser once, in the constructor, and hands them out
 * through getters. The parser is not kept, and every field but the place is final, so only
 * setLocation changes an alert afterwards.
 */
package com.aws.me.lib.data.alert.nws;

import com.aws.me.lib.data.Location;

/**
 * One weather alert of the National Weather Service for a place.
 */
public class NwsAlert {

    private final String id;
    private final String alertType;
    private final String title;
    private final String message;
    private final String alertPosted;
    private final String alertTimeout;
    /**
     * Expiry in milliseconds since the epoch (UTC), or 0 when the source did not know it;
     * alertTimeout holds the same moment as the source's own text.
     */
    private final long alertTimeoutUtc;
    private final int state;
    private final long receivedTime;
    /**
     * Not final: setLocation may point the alert at another place object after it is built, and
     * the constructor stores the object it is handed.
     */
    private Location location;

    public NwsAlert(NwsAlertParser parser, Location location) {
        id = parser.getAlertId();
        alertType = parser.getAlertType();
        title = parser.getAlertTitle();
        message = parser.getAlertMessage();
        alertPosted = parser.getAlertPosted();
        alertTimeout = parser.getAlertTimeout();
        alertTimeoutUtc = parser.getAlertTimeoutUtc();
        state = parser.getState();
        receivedTime = parser.getReceivedTime();
        this.location = location;
    }

    public String getId() {
        return id;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAlertPosted() {
        return alertPosted;
    }

    public String getAlertTimeout() {
        return alertTimeout;
    }

    public long getAlertTimeoutUtc() {
        return alertTimeoutUtc;
    }

    public int getState() {
        return state;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
