package com.aws.me.lib.data.forecast;

import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.WeatherData;

/**
 * The daily forecast of a place: one period a day, today first.
 */
public class Forecast extends WeatherData {

    private final ForecastPeriod[] forecastPeriods;

    public Forecast(ForecastPeriod[] forecastPeriods, Location location) {
        super(location);
        this.forecastPeriods = forecastPeriods;
    }

    public ForecastPeriod[] getForecastPeriods() {
        return forecastPeriods;
    }

    /** Every forecast shares one cache slot per place, as every Live does. */
    public int hashCode() {
        return "Forecast".hashCode();
    }

    /** Shares the periods with this forecast. */
    public Data copy() {
        return new Forecast(forecastPeriods, location == null ? null : (Location) location.copy());
    }
}
