/*
 * Shared base for the location events. Its setters each add one keyed pair (id, latitude,
 * longitude or city id) to the inherited data collection. The location subclasses shown supply
 * only their type.
 */
package com.aws.android.tsunami.clog.events;

public abstract class BaseLocationEvent extends ClientLoggingEvent {
    private static final String KEY_LOCATION_ID = "locationId";
    private static final String KEY_LOCATION_LAT = "latitude";
    private static final String KEY_LOCATION_LONG = "longitude";
    private static final String KEY_LOCATION_CITY_ID = "cityId";

    public void setKeyLocationId(String id) {
        data.add(new ClientLoggingEvent.Data(KEY_LOCATION_ID, id));
    }
    /**
     * Latitude and longitude go in as boxed Double values, so the pair holds a number rather than
     * text, and a null argument is passed through as is.
     */
    public void setKeyLocationLat(Double latitude) {
        data.add(new ClientLoggingEvent.Data(KEY_LOCATION_LAT, latitude));
    }
    public void setKeyLocationLong(Double longitude) {
        data.add(new ClientLoggingEvent.Data(KEY_LOCATION_LONG, longitude));
    }
    public void setKeyLocationCityId(String cityId) {
        data.add(new ClientLoggingEvent.Data(KEY_LOCATION_CITY_ID, cityId));
    }
}
