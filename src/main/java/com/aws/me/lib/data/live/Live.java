/*
 * Holds one snapshot of live weather readings for a Location, filled either from a LiveParser in
 * one pass or by copying another snapshot. Raw values are kept as read and returned by plain
 * getters, while the AsFormattedString methods turn them into display text with a unit suffix.
 * Many of those formatters print "--" in place of a NaN reading, but several print the raw double
 * with no such check. The temperature, barometer and rain suffixes all follow
 * temperatureDataInMetric, while the wind-speed suffix follows windUnits alone. copy builds a new
 * Live on the location's own copy and fills it through copyTo.
 */
package com.aws.me.lib.data.live;

import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.WeatherData;
import com.aws.me.lib.device.ImageInterface;
import com.aws.me.lib.math.JMFMath;

public class Live extends WeatherData {

    private static final String DEGREE = "\u00B0";
    private static final String F = "F";
    private static final String C = "C";
    private static final String PER_HOUR = "/h";
    /**
     * Holds a double-quote character, which serves as the imperial suffix for both barometer and
     * rain values; the metric suffixes are the literals "mb" and "mm".
     */
    private static final String MM = "\"";
    private static final String MPH = "mph";
    private static final String KPH = "km/h";
    private static final String KNOTS = "knots";
    /**
     * Besides the temperature suffix, this flag also picks the barometer suffix (mb vs the quote)
     * and the rain suffix (mm vs the quote), so one flag switches all three.
     */
    private boolean temperatureDataInMetric = false; // default for imperial
    private boolean windDataInMetric = false;
    private String time;
    private String date;
    private double temp;
    private int windDeg;
    private double windSpeed;
    private String windDirection;
    private String gustWindDirection;
    private double gustWindSpeed;
    private double rainfallToday;
    private double rainfallRate;
    private double barometer;
    private double humidity;
    private double highTemp;
    private double lowTemp;
    private double dewPoint;
    private String windChillLabel;
    private double windChill;
    private double monthlyRain;
    private double temperatureRate;
    private double humidityRate;
    private double barometerRate;
    private double highHumidity;
    private double lowHumidity;
    private double highBarometer;
    private double lowBarometer;
    private double maxRainRate;
    private long gustTime;
    private String avgWindDirection;
    private double avgWindSpeed;
    private double indoorTemp;
    private double auxTemp;
    private String light;
    private double yearlyRain;
    private double indoorTempRate;
    private double auxTempRate;
    private double lightRate;
    private Wind[] windData;
    private ImageInterface conditionsImage;
    private int conditionsImageId;
    private String conditionsImageString;
    private String description;
    /**
     * Selects the wind-speed suffix on its own, independent of both metric flags; the mapping is
     * in getFormattedWindUnit.
     */
    private int windUnits;
    private long sunriseTime;
    private long sunsetTime;

    /**
     * Leaves every reading at its Java default (0, null or false), so numeric formatters show 0
     * rather than "--" until fields are filled; copy relies on this constructor and then calls
     * copyTo.
     */
    public Live(Location loc) {
        super(loc);
    }

    /**
     * Reads each value from the parser once and keeps no reference to it, so the snapshot reflects
     * the parser's state at construction time only.
     */
    public Live(LiveParser lparser, Location loc) {
        super(loc);

        this.time = lparser.getTime();
        this.date = lparser.getDate();
        this.temp = lparser.getTemp();
        this.windDeg = lparser.getWindDeg();
        this.windSpeed = lparser.getWindSpeed();
        this.windDirection= lparser.getWindDirection();
        this.gustWindDirection = lparser.getGustWindDirection();
        this.gustWindSpeed = lparser.getGustWindSpeed();
        this.rainfallToday = lparser.getRainfallToday();
        this.rainfallRate = lparser.getRainfallRate();
        this.barometer = lparser.getBarometer();
        this.humidity = lparser.getHumidity();
        this.highTemp = lparser.getHighTemp();
        this.lowTemp = lparser.getLowTemp();
        this.dewPoint = lparser.getDewPoint();
        this.windChillLabel = lparser.getWindChillLabel();
        this.windChill = lparser.getWindChill();
        this.monthlyRain = lparser.getMonthlyRain();
        this.temperatureRate = lparser.getTemperatureRate();
        this.humidityRate = lparser.getHumidityRate();
        this.barometerRate = lparser.getBarometerRate();
        this.highHumidity = lparser.getHighHumidity();
        this.lowHumidity = lparser.getLowHumidity();
        this.highBarometer = lparser.getHighBarometer();
        this.lowBarometer = lparser.getLowBarometer();
        this.maxRainRate = lparser.getMaxRainRate();
        this.gustTime = lparser.getGustTime();
        this.avgWindDirection = lparser.getAvgWindDirection();
        this.avgWindSpeed = lparser.getAvgWindSpeed();
        this.indoorTemp = lparser.getIndoorTemp();
        this.auxTemp = lparser.getAuxTemp();
        this.light = lparser.getLight();
        this.yearlyRain = lparser.getYearlyRain();
        this.indoorTempRate = lparser.getIndoorTempRate();
        this.auxTempRate = lparser.getAuxTempRate();
        this.lightRate = lparser.getLightRate();
        this.windData = lparser.getWindData();
        // The image object and the wind array are stored by reference, not duplicated.
        this.conditionsImage = lparser.getConditionsImage();
        this.conditionsImageId = lparser.getConditionsImageId();
        this.conditionsImageString = lparser.getConditionsImageString();
        this.description = lparser.getDescription();
        this.temperatureDataInMetric = lparser.isTemperatureDataInMetric();
        this.windDataInMetric = lparser.isWindDataInMetric();
        this.windUnits = lparser.getWindUnits();
        this.sunriseTime = lparser.getSunriseTime();
        this.sunsetTime = lparser.getSunsetTime();
    }

    public long getSunriseTime(){
        return sunriseTime;
    }

    public long getSunsetTime(){
        return sunsetTime;
    }

    public ImageInterface getConditionsImage() {
         return conditionsImage;
    }

    public String getConditionsImageString(){
        return conditionsImageString;
    }

    public double getAuxTemp() {
        return auxTemp;
    }

    /**
     * Prints the raw double with no rounding and no NaN check, so 21.5 in metric gives "21.5°C".
     */
    public String getAuxTempAsFormattedString() {
        return auxTemp + getFormattedTemperatureUnit();
    }

    public double getAuxTempRate() {
        return auxTempRate;
    }

    /**
     * Same shape as the aux temperature formatter but with no PER_HOUR suffix, so a rate reads
     * like a plain temperature.
     */
    public String getAuxTempRateAsFormattedString() {
        return auxTempRate + getFormattedTemperatureUnit();
    }

    public String getAvgWindDirection() {
        return avgWindDirection;
    }

    public double getAvgWindSpeed() {
        return avgWindSpeed;
    }

    public String getAvgWindSpeedAsFormattedString() {
        // Puts a space between value and unit and does not round, unlike
        // getAvgWindAsFormattedString.
        return avgWindSpeed + " " + getFormattedWindUnit();
    }

    /**
     * Builds direction, then rounded speed, then unit with no space between them; e.g. direction
     * "NW" and windUnits 0 give "NW " followed by the rounded speed and "mph".
     */
    public String getAvgWindAsFormattedString(){
        String avgWind = "";

        if (avgWindDirection != null) {
            avgWind += avgWindDirection + " ";
        }

        // Plain assignment, not +=, so a NaN speed discards any direction already added and the
        // result is just "--".
        if (Double.isNaN(avgWindSpeed)) {
            avgWind = "--";
        } else {
            avgWind += Long.toString(JMFMath.round(avgWindSpeed));
            avgWind += getFormattedWindUnit();
        }
        return avgWind;
    }

    public double getBarometer() {
        return barometer;
    }

    public String getBarometerAsFormattedString() {
        // The NaN branch keeps the unit with a space, e.g. "-- mb" in metric, while a real value
        // has none, e.g. 1013.2 gives "1013.2mb".
        if (Double.isNaN(barometer)) {
            return "-- " + getFormattedBarometerUnit();
        } else {
            return barometer + (getFormattedBarometerUnit());
        }
    }

    public double getBarometerRate() {
        return barometerRate;
    }

    /**
     * Same as the barometer formatter with PER_HOUR appended in both branches; imperial -0.02
     * gives -0.02 followed by the quote and "/h".
     */
    public String getBarometerRateAsFormattedString() {
        if (Double.isNaN(barometerRate)) {
            return "-- " + getFormattedBarometerUnit() + PER_HOUR;
        }
        return barometerRate + (getFormattedBarometerUnit())
                + PER_HOUR;
    }

    public String getDate() {
        return date;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public String getDewPointAsFormattedString() {
        if (Double.isNaN(dewPoint)) {
            return "--" + getFormattedTemperatureUnit();
        }
        // Rounded through JMFMath.round, so the dew point shows as a whole number before the
        // degree suffix.
        return JMFMath.round(dewPoint) + getFormattedTemperatureUnit();
    }

    public long getGustTime() {
        return gustTime;
    }

    public String getGustWindDirection() {
        return gustWindDirection;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public double getGustWindSpeed() {
        return gustWindSpeed;
    }

    public String getGustWindSpeedAsFormattedString() {
        // The int cast truncates toward zero, so 17.9 shows as "17 mph" where other wind
        // formatters round; a NaN speed casts to 0.
        return (int) gustWindSpeed + " " + getFormattedWindUnit();
    }

    /**
     * Same steps as getAvgWindAsFormattedString except that a space sits between the rounded speed
     * and the unit.
     */
    public String getGustWindAsFormattedString(){
        String gustWind = "";

        if (gustWindDirection != null) {
            gustWind += gustWindDirection + " ";
        }

        // Assignment again replaces any direction text, so NaN yields a bare "--".
        if (Double.isNaN(gustWindSpeed)) {
            gustWind = "--";
        } else {
            gustWind += Long.toString(JMFMath.round(gustWindSpeed));
            gustWind += " " + getFormattedWindUnit();
        }

        return gustWind;
    }

    public double getHighBarometer() {
        return highBarometer;
    }

    public String getHighBarometerAsFormattedString() {
        // No NaN check or rounding here or in the low barometer formatter, unlike
        // getBarometerAsFormattedString.
        return highBarometer + getFormattedBarometerUnit();
    }

    public double getHighHumidity() {
        return highHumidity;
    }

    public String getHighHumidityAsFormattedString() {
        // Rounds but has no NaN check; the low humidity formatter does neither, so 35.0 gives
        // "35.0%".
        return JMFMath.round(highHumidity) + "%";
    }

    public double getHighTemp() {
        return highTemp;
    }

    public String getHighTempAsFormattedString() {
        if (Double.isNaN(highTemp)) {
            return "--"+getFormattedTemperatureUnit();
        }
        return JMFMath.round(highTemp)+getFormattedTemperatureUnit();
    }

    public double getHumidity() {
        return humidity;
    }

    public String getHumidityAsFormattedString() {
        if (Double.isNaN(humidity)) {
            return "--" + "%";
        }
        return JMFMath.round(humidity) + "%";
    }

    public double getHumidityRate() {
        return humidityRate;
    }

    public String getHumidityRateAsFormattedString() {
        // Rate is printed unrounded; 1.5 gives "1.5%/h".
        if (Double.isNaN(humidityRate)) {
            return "--" + "%" + PER_HOUR;
        }
        return humidityRate + "%" + PER_HOUR;
    }

    public double getIndoorTemp() {
        return indoorTemp;
    }

    public double getIndoorTempRate() {
        return indoorTempRate;
    }

    public String getLight() {
        return light;
    }

    public double getLightRate() {
        return lightRate;
    }

    public double getLowBarometer() {
        return lowBarometer;
    }

    public String getLowBarometerAsFormattedString() {
        return lowBarometer + getFormattedBarometerUnit();
    }

    public double getLowHumidity() {
        return lowHumidity;
    }

    public String getLowHumidityAsFormattedString() {
        return lowHumidity + "%";
    }

    public double getLowTemp() {
        return lowTemp;
    }

    public String getLowTempAsFormattedString() {
        if (Double.isNaN(lowTemp)) {
            return "--" +getFormattedTemperatureUnit();
        }
        return JMFMath.round(lowTemp) + getFormattedTemperatureUnit();
    }

    public double getMaxRainRate() {
        return maxRainRate;
    }

    public double getMonthlyRain() {
        return monthlyRain;
    }

    /**
     * The unit is appended after both branches, so a NaN month total still carries it, e.g. "--mm"
     * in metric.
     */
    public String getMonthlyRainTodayAsFormattedString(){
        String monthly = "";
        if (Double.isNaN(monthlyRain)) {
            monthly += "--";
        } else {
            monthly += Double.toString(monthlyRain);
        }

        monthly+= getFormattedRainUnits();
        return monthly;

    }

    public String getYearlyRainAsFormattedString(){
        String yearly = "";
        if (Double.isNaN(yearlyRain)) {
            yearly += "--";
        } else {
            yearly += Double.toString(yearlyRain);
        }

        yearly+= getFormattedRainUnits();
        return yearly;
    }

    public double getRainfallRate() {
        return rainfallRate;
    }

    public double getRainfallToday() {
        return rainfallToday;
    }

    /**
     * Unlike the monthly and yearly formatters, the unit is added only inside the non-NaN branch,
     * so NaN gives a bare "--" while 2.5 metric gives "2.5mm".
     */
    public String getRainTodayAsFormattedString(){
        String rainToday = "";
        if (Double.isNaN(rainfallToday)) {
            rainToday += "--";
        } else {
            rainToday += Double.toString(rainfallToday)+getFormattedRainUnits();
        }

        return rainToday;

    }

    /**
     * NaN gives a bare "--"; otherwise value, rain unit and PER_HOUR, e.g. 2.5 metric becomes
     * "2.5mm/h".
     */
    public String getRainRateTodayAsFromattedString(){
        String rainRate = "";
        if (Double.isNaN(rainfallRate)) {
            rainRate += "--";
        } else {
            rainRate += Double.toString(rainfallRate)+getFormattedRainUnits() + PER_HOUR;
        }

        return rainRate;
    }

    public double getTemp() {
        return temp;
    }

    public String getTempAsFormattedString() {
        if (Double.isNaN(temp)) {
            return "--" + getFormattedTemperatureUnit();
        }
        // Rounded through JMFMath.round before the degree suffix is added.
        return JMFMath.round(temp) + getFormattedTemperatureUnit();
    }

    public double getTemperatureRate() {
        return temperatureRate;
    }

    public String getTemperatureRateAsFormattedString() {
        // No NaN check or rounding; 0.5 in imperial gives "0.5°F/h".
        return temperatureRate + getFormattedTemperatureUnit() + PER_HOUR;
    }

    public String getTime() {
        return time;
    }

    public double getWindChill() {
        return windChill;
    }

    public String getWindChillLabel() {
        return windChillLabel;
    }

    public String getWindChillAsFormattedString() {
        // Same NaN and rounding pattern as the current temperature formatter.
        if (Double.isNaN(windChill)) {
            return "--" + getFormattedTemperatureUnit();
        }

        return JMFMath.round(windChill) + getFormattedTemperatureUnit();
    }

    public int getWindDeg() {
        return windDeg;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public String getWindSpeedAsFormattedString() {
        // Unrounded and unchecked, with a space before the unit, e.g. 12.0 with windUnits 1 gives
        // "12.0 km/h".
        return windSpeed + " " + getFormattedWindUnit();
    }

    public double getYearlyRain() {
        return yearlyRain;
    }

    /**
     * Every Live shares one constant hash, regardless of its readings or location.
     */
    public int hashCode() {
        return "Live".hashCode();
    }

    /**
     * Copies every reading field from this object onto newObj but leaves newObj's location alone,
     * which copy sets through the constructor. Arrays and the image are assigned by reference, so
     * both objects share the same Wind array and image afterwards.
     */
    public void copyTo(Live newObj) {
        newObj.time = this.getTime();
        newObj.date = this.getDate();
        newObj.temp = this.getTemp();
        newObj.windDeg = this.getWindDeg();
        newObj.windSpeed = this.getWindSpeed();
        newObj.gustWindDirection = this.getGustWindDirection();
        newObj.gustWindSpeed = this.getGustWindSpeed();
        newObj.rainfallToday = this.getRainfallToday();
        newObj.rainfallRate = this.getRainfallRate();
        newObj.barometer = this.getBarometer();
        newObj.humidity = this.getHumidity();
        newObj.highTemp = this.getHighTemp();
        newObj.lowTemp = this.getLowTemp();
        newObj.dewPoint = this.getDewPoint();
        newObj.windChillLabel = this.getWindChillLabel();
        newObj.windChill = this.getWindChill();
        newObj.monthlyRain = this.getMonthlyRain();
        newObj.temperatureRate = this.getTemperatureRate();
        newObj.humidityRate = this.getHumidityRate();
        newObj.barometerRate = this.getBarometerRate();
        newObj.highHumidity = this.getHighHumidity();
        newObj.lowHumidity = this.getLowHumidity();
        newObj.highBarometer = this.getHighBarometer();
        newObj.lowBarometer = this.getLowBarometer();
        newObj.maxRainRate = this.getMaxRainRate();
        newObj.gustTime = this.getGustTime();
        newObj.avgWindDirection = this.getAvgWindDirection();
        newObj.avgWindSpeed = this.getAvgWindSpeed();
        newObj.indoorTemp = this.getIndoorTemp();
        newObj.auxTemp = this.getAuxTemp();
        newObj.light = this.getLight();
        newObj.yearlyRain = this.getYearlyRain();
        newObj.indoorTempRate = this.getIndoorTempRate();
        newObj.auxTempRate = this.getAuxTempRate();
        newObj.lightRate = this.getLightRate();
        newObj.windData = this.getWindData();
        newObj.conditionsImage = this.getConditionsImage();
        newObj.conditionsImageId = this.getConditionsImageId();
        newObj.conditionsImageString = this.getConditionsImageString();
        newObj.description = this.description;
        newObj.temperatureDataInMetric = this.temperatureDataInMetric;
        newObj.windDataInMetric = this.windDataInMetric;
        newObj.sunriseTime = this.sunriseTime;
        newObj.sunsetTime = this.sunsetTime;
        newObj.windUnits = this.windUnits;
        newObj.windDirection = this.windDirection;
    }

    public Data copy() {
        // Takes the location's own copy(), cast back to Location, so the new snapshot gets its
        // location before copyTo fills the readings.
        Live newObj = new Live((Location) location.copy());
        copyTo(newObj);

        return newObj;
    }

    public int getConditionsImageId() {
        return conditionsImageId;
    }

    public Wind[] getWindData(){
        return windData;
    }

    public String getFormattedTemperatureUnit(){
        // Joins the degree sign with C or F, e.g. "°C" when the metric temperature flag is set.
        return DEGREE + (temperatureDataInMetric ? C : F);
    }

    public String getFormattedBarometerUnit(){
        // Keys off the temperature flag, not a separate barometer flag.
        return temperatureDataInMetric ? "mb" : MM;
    }

    // windUnits: 1 = km/h, 2 = knots, anything else = mph
    public String getFormattedWindUnit(){
        return windUnits == 1 ? KPH : windUnits == 2 ? KNOTS : MPH;
    }

    public String getFormattedRainUnits(){
        // Also keyed off the temperature flag: "mm" when metric, otherwise the same quote
        // character used for the barometer.
        return temperatureDataInMetric ? "mm" : MM;
    }

    public String getDescription() {
        return description;
    }
}
