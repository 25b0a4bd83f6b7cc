package com.aws.me.lib.data.alert.nws;

import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.WeatherData;

/**
 * The weather alerts in force for a place.
 */
public class NwsAlerts extends WeatherData {

    private NwsAlert[] alerts;

    /** No alerts; serves as the key to look the place's alerts up in the cache. */
    public NwsAlerts(Location location) {
        super(location);
    }

    public NwsAlerts(NwsAlertsParser parser, Location location) {
        super(location);
        alerts = parser.getAlerts();
    }

    public int getAlertCount() {
        return alerts == null ? 0 : alerts.length;
    }

    /** Every alert list shares one cache slot per place, as every Live does. */
    public int hashCode() {
        return "NwsAlerts".hashCode();
    }

    /** Shares the alerts with this list. */
    public Data copy() {
        NwsAlerts copy = new NwsAlerts(location == null ? null : (Location) location.copy());
        copy.alerts = alerts;
        return copy;
    }
}
