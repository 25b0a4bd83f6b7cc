package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Location;

import json.JSONArray;
import json.JSONObject;

/**
 * Finds the weather stations nearest to a location, nearest first. Each comes back as a Location
 * holding the station's id, name and position.
 */
public class StationRequest extends Request {

    /** Command key of the station list URL. */
    private static final String KEY_STATIONS = "StationParser";

    private final Location location;
    private boolean includePersonalWeatherStations = true;
    private Location[] stations;

    public StationRequest(RequestListener listener, Location location) {
        super(listener);
        this.location = location;
    }

    /** Whether the server may answer with personal weather stations too. */
    public void setIncludePersonalWeatherStations(boolean include) {
        includePersonalWeatherStations = include;
    }

    /** The stations found; null until the request has run or when it failed. */
    public Location[] getLocations() {
        return stations;
    }

    protected void getData(Command command) throws Exception {
        String url = getUrl(command, KEY_STATIONS) + "?location=" + location.getCenterLatitude() + ","
                + location.getCenterLongitude() + "&includepws=" + includePersonalWeatherStations;
        JSONObject result = getJson(url).getObject("r");
        JSONArray list = result == null ? null : result.getArray("s");
        if (list == null) {
            throw new RequestException("No station list from " + url);
        }
        Location[] found = new Location[list.getSize()];
        for (int i = 0; i < found.length; i++) {
            JSONObject station = list.getObject(i);
            found[i] = new Location();
            found[i].setCenter(number(station, "la"), number(station, "lo"));
            found[i].setStationId(text(station, "si"));
            found[i].setLocationName(text(station, "sn"));
        }
        stations = found;
    }
}
