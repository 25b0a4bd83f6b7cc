package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Location;

/**
 * Looks up the place (city, state, country, codes) at a location's centre.
 */
public class LocationDetailsRequest extends Request {

    /** Command key of the place lookup URL. */
    private static final String KEY_LOCATION_DETAILS = "LocationDetailsParser";

    private final Location location;
    private Location details;

    public LocationDetailsRequest(RequestListener listener, Location location) {
        super(listener);
        this.location = location;
    }

    /** The place found; null until the request has run or when it failed. */
    public Location getLocationDetails() {
        return details;
    }

    protected void getData(Command command) throws Exception {
        details = new Location(new ServerLocationParser(getJson(getUrl(command, KEY_LOCATION_DETAILS)
                + "?location=" + location.getCenterLatitude() + "," + location.getCenterLongitude())));
    }
}
