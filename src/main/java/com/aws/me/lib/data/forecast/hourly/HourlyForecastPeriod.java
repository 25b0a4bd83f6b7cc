package com.aws.me.lib.data.forecast.hourly;

import com.aws.me.lib.math.JMFMath;

/**
 * One forecast hour. Its time is the place's local time of day counted as if it were UTC, in
 * milliseconds since the epoch.
 */
public class HourlyForecastPeriod {

    private final long time;
    private final double temp;
    private final double feelsLike;
    private final int chance;
    private final int humidity;
    private final double windSpeed;
    private final String windDirection;
    private final String iconName;
    private final boolean metric;
    private final String windUnit;

    /**
     * @param metric whether the temperatures are in degrees C
     * @param windUnit the unit windSpeed is in, e.g. "mph"
     */
    public HourlyForecastPeriod(long time, double temp, double feelsLike, int chance, int humidity,
            double windSpeed, String windDirection, String iconName, boolean metric, String windUnit) {
        this.time = time;
        this.temp = temp;
        this.feelsLike = feelsLike;
        this.chance = chance;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.windDirection = windDirection;
        this.iconName = iconName;
        this.metric = metric;
        this.windUnit = windUnit;
    }

    public long getTime() {
        return time;
    }

    public double getTemp() {
        return temp;
    }

    public String getTempAsFormattedString() {
        if (Double.isNaN(temp)) {
            return "--" + getTemperatureUnit();
        }
        return JMFMath.round(temp) + getTemperatureUnit();
    }

    public String getFeelsLikeAsFormattedString() {
        if (Double.isNaN(feelsLike)) {
            return "--" + getTemperatureUnit();
        }
        return JMFMath.round(feelsLike) + getTemperatureUnit();
    }

    /** The chance of precipitation, in percent. */
    public int getChance() {
        return chance;
    }

    /** The relative humidity, in percent. */
    public int getHumidity() {
        return humidity;
    }

    /** The wind speed and its unit, e.g. "9 mph". */
    public String getWindAsFormattedString() {
        return JMFMath.round(windSpeed) + " " + windUnit;
    }

    /** The compass point the wind blows from, e.g. "SW". */
    public String getWindDirection() {
        return windDirection;
    }

    /** The drawable name of the conditions icon, e.g. "cond012". */
    public String getIconName() {
        return iconName;
    }

    private String getTemperatureUnit() {
        return "\u00B0" + (metric ? "C" : "F");
    }
}
