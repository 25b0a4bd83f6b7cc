package com.aws.me.lib.data.forecast;

import com.aws.me.lib.data.forecast.hourly.HourlyForecast;
import com.aws.me.lib.math.JMFMath;

/**
 * One day of a {@link Forecast}: its day part (high, icon, text) and night part (low, icon, text),
 * either of which may be missing, and the hours of that day when they were asked for. A missing
 * temperature is Double.MIN_VALUE.
 */
public class ForecastPeriod {

    private final String dayTitle;
    private final boolean metric;
    private boolean hasDay;
    private boolean hasNight;
    private double hi = Double.MIN_VALUE;
    private double low = Double.MIN_VALUE;
    private String dayImageName;
    private String nightImageName;
    private String dayForecast;
    private String nightForecast;
    private HourlyForecast hourlyForecast;

    /**
     * @param dayTitle the day's name, e.g. "Thursday"
     * @param metric whether the temperatures are in degrees C
     */
    public ForecastPeriod(String dayTitle, boolean metric) {
        this.dayTitle = dayTitle;
        this.metric = metric;
    }

    public void setDay(double hi, String imageName, String forecast) {
        hasDay = true;
        this.hi = hi;
        dayImageName = imageName;
        dayForecast = forecast;
    }

    public void setNight(double low, String imageName, String forecast) {
        hasNight = true;
        this.low = low;
        nightImageName = imageName;
        nightForecast = forecast;
    }

    public void setHourlyForecast(HourlyForecast hourlyForecast) {
        this.hourlyForecast = hourlyForecast;
    }

    public String getDayTitle() {
        return dayTitle;
    }

    public boolean isHasDay() {
        return hasDay;
    }

    public boolean isHasNight() {
        return hasNight;
    }

    /** Whether the period is shown by its day part: false once only the night is left. */
    public boolean isDay() {
        return hasDay;
    }

    public double getHi() {
        return hi;
    }

    public double getLow() {
        return low;
    }

    public String getHiAsFormattedString() {
        return format(hi);
    }

    public String getLowAsFormattedString() {
        return format(low);
    }

    /** The drawable name of the day's conditions icon, e.g. "cond012". */
    public String getDayImageName() {
        return dayImageName;
    }

    public String getNightImageName() {
        return nightImageName;
    }

    public String getDayForecast() {
        return dayForecast;
    }

    public String getNightForecast() {
        return nightForecast;
    }

    /** The text of the part the period is shown by. */
    public String getDetailedForecast() {
        return hasDay ? dayForecast : nightForecast;
    }

    /** The hours of this day, or null when no hourly forecast was asked for. */
    public HourlyForecast getHourlyForecast() {
        return hourlyForecast;
    }

    private String format(double temperature) {
        return temperature == Double.MIN_VALUE ? "--" : JMFMath.round(temperature) + "\u00B0" + (metric ? "C" : "F");
    }
}
