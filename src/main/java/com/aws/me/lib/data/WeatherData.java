package com.aws.me.lib.data;

/**
 * Data that belongs to a place; the cache files it under that place.
 */
public abstract class WeatherData extends Data {

    protected Location location;

    public WeatherData(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
