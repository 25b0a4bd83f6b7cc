package com.aws.me.lib.data.forecast.hourly;

/**
 * The hours of one forecast day, in time order.
 */
public class HourlyForecast {

    private final HourlyForecastPeriod[] periods;

    public HourlyForecast(HourlyForecastPeriod[] periods) {
        this.periods = periods;
    }

    public HourlyForecastPeriod[] getPeriods() {
        return periods;
    }
}
