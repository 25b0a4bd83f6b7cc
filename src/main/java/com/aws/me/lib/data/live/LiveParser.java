/*
 * Gives a Live each of its readings through one getter apiece. Alongside the readings come flags
 * telling whether the temperature and wind figures are metric, and which wind unit code applies,
 * so a reader checks those before it shows the numbers.
 */
package com.aws.me.lib.data.live;

import com.aws.me.lib.device.ImageInterface;

/**
 * Source of the readings a {@link Live} is built from. A reading the source lacks is Double.NaN
 * for numbers and null for texts.
 */
public interface LiveParser {

    String getTime();

    String getDate();

    double getTemp();

    /**
     * An int cannot be NaN, so this getter, like the other int and long ones, has no missing-value
     * mark of its own.
     */
    int getWindDeg();

    double getWindSpeed();

    String getWindDirection();

    String getGustWindDirection();

    double getGustWindSpeed();

    double getRainfallToday();

    double getRainfallRate();

    double getBarometer();

    double getHumidity();

    double getHighTemp();

    double getLowTemp();

    double getDewPoint();

    String getWindChillLabel();

    double getWindChill();

    double getMonthlyRain();

    double getTemperatureRate();

    double getHumidityRate();

    double getBarometerRate();

    double getHighHumidity();

    double getLowHumidity();

    double getHighBarometer();

    double getLowBarometer();

    double getMaxRainRate();

    long getGustTime();

    String getAvgWindDirection();

    double getAvgWindSpeed();

    double getIndoorTemp();

    double getAuxTemp();

    String getLight();

    double getYearlyRain();

    double getIndoorTempRate();

    double getAuxTempRate();

    double getLightRate();

    /**
     * Live passes this list on as parsed; the app's live feed supplies no wind history.
     */
    Wind[] getWindData();

    ImageInterface getConditionsImage();

    int getConditionsImageId();

    String getConditionsImageString();

    String getDescription();

    boolean isTemperatureDataInMetric();

    boolean isWindDataInMetric();

    int getWindUnits();

    long getSunriseTime();

    long getSunsetTime();
}
