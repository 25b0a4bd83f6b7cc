package com.aws.me.lib.request.data;

import com.aws.me.lib.data.Location;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.CacheRequest;

/**
 * A request for the weather of one place, in the units the {@link DataManager} sets from the
 * preferences when the request is added.
 */
public abstract class WeatherRequest extends CacheRequest {

    protected Location location;
    /** True for standard (English) units, false for metric. */
    protected boolean standardUnits = true;
    /** PreferencesManager.PARAM_WIND_UNITS_VAL_*: 0 mph, 1 km/h, 2 knots. */
    protected int windUnits;

    public WeatherRequest(RequestListener listener, Location location) {
        super(listener);
        this.location = location;
    }

    public void setUnits(boolean standard) {
        standardUnits = standard;
    }

    public void setUnitsWind(int windUnits) {
        this.windUnits = windUnits;
    }
}
