package com.aws.me.lib.request;

import com.aws.me.lib.data.LocationParser;

import json.JSONObject;

/**
 * Reads a place as the weather server describes it: "cn" city, "ta" state, "ctryi2" country code,
 * "ci" city code, "pc" postal code, "d" DMA, "dcn" display name, "la"/"lo" centre.
 */
class ServerLocationParser implements LocationParser {

    private final JSONObject place;

    ServerLocationParser(JSONObject place) {
        this.place = place;
    }

    public double getCenterLat() {
        return Request.number(place, "la");
    }

    public double getCenterLon() {
        return Request.number(place, "lo");
    }

    /** The postal code, or null when the place has none. */
    public String getZipCode() {
        String zip = Request.text(place, "pc");
        return zip == null || zip.length() == 0 ? null : zip;
    }

    /** A place has no station until a station request finds one. */
    public String getStationId() {
        return null;
    }

    public String getLocationName() {
        return Request.text(place, "dcn");
    }

    public String getUsername() {
        return null;
    }

    /** Ids are handed out by the saved-locations registry, not the server. */
    public long getId() {
        return 0;
    }

    public String getCity() {
        return Request.text(place, "cn");
    }

    public String getState() {
        return Request.text(place, "ta");
    }

    public String getCountry() {
        return Request.text(place, "ctryi2");
    }

    public String getCityCode() {
        return Request.text(place, "ci");
    }

    public boolean isUs() {
        return "US".equals(getCountry());
    }

    public String getProtectLocationId() {
        return null;
    }

    public int getStationType() {
        return 0;
    }

    public int getIndex() {
        return -1;
    }

    public boolean isAlertNotificationActive() {
        return true;
    }

    public String getDma() {
        return Request.text(place, "d");
    }
}
