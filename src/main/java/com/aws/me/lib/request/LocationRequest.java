package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Location;

import java.net.URLEncoder;

import json.JSONArray;

/**
 * Searches the places whose name matches a text.
 */
public class LocationRequest extends Request {

    /** Command key of the place search URL. */
    private static final String KEY_LOCATION_SEARCH = "LocationSearchParser";

    private final String name;
    private Location[] locations;

    public LocationRequest(RequestListener listener, String name) {
        super(listener);
        this.name = name;
    }

    /** The places found, best match first: empty when none matches, null when the search failed. */
    public Location[] getLocations() {
        return locations;
    }

    protected void getData(Command command) throws Exception {
        String url = getUrl(command, KEY_LOCATION_SEARCH) + "?searchstring=" + URLEncoder.encode(name, "UTF-8");
        JSONArray list = getJson(url).getArray("locations");
        if (list == null) {
            throw new RequestException("No place list from " + url);
        }
        Location[] found = new Location[list.getSize()];
        for (int i = 0; i < found.length; i++) {
            found[i] = new Location(new ServerLocationParser(list.getObject(i)));
        }
        locations = found;
    }
}
