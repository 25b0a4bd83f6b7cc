package com.aws.android.lib.event.location;

import com.aws.android.lib.event.Event;
import com.aws.me.lib.data.Location;

/**
 * * This event is triggered after a location was selected.
 */
public class LocationSelectedEvent extends Event {

    /** The location. */
    private Location location;

    /** The location id. */
    private int locationId;
    
    /**
     * Getter and setter call this value appWidgetId. It holds the same widget id.
     */
    private int widgetId;

    /**
     * Constructor.
     * 
     * @param source
     *            the source
     * @param location
     *            the location
     * @param locationId
     *            the location id
     * @param widgetId
     *            the widget id
     */
    public LocationSelectedEvent(Object source, Location location,
            int locationId, int widgetId) {
        super(source);
        // The setters only assign, so location may be null and both ids are stored unchecked. Call
        // order is therefore irrelevant.
        setLocationId(locationId);
        setLocation(location);
        setWidgetId(widgetId);
    }

    /**
     * Sets the location.
     * 
     * @param location
     *            the new location
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Sets the location id.
     * 
     * @param locationId
     *            the new location id
     */
    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    /**
     * @param appWidgetId the appWidgetId to set
     */
    public void setWidgetId(int appWidgetId) {
        this.widgetId = appWidgetId;
    }

    /**
     * Gets the location.
     * 
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Gets the location id.
     * 
     * @return the location id
     */
    public int getLocationId() {
        return locationId;
    }

    /**
     * @return the appWidgetId
     */
    public int getWidgetId() {
        return widgetId;
    }

}
