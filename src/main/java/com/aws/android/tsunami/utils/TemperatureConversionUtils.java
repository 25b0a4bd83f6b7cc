package com.aws.android.tsunami.utils;

import android.content.Context;

import com.aws.android.tsunami.R;
import android.text.TextUtils;
import com.aws.android.tsunami.log.LogImpl;

/**
 * Utility class for temperature conversions
 */
public class TemperatureConversionUtils {
    private static final String TAG = TemperatureConversionUtils.class.getSimpleName();

    /**
     * Converts the temperature in Fahrenheit to its Celsius equivalent.
     *
     * @param t the temperature in Fahrenheit
     * @return int the temperature in Celsius.
     */
    public static int getTemperatureinCelsius(float t) {
        // Computed in float and rounded once at the end, so 33°F gives 0.56 and rounds to 1
        // instead of truncating to 0; 212°F gives 100.
        return Math.round((t - 32) * 5 / 9);
    }

    /**
     * Builds "cond" plus the value zero-padded to three digits, e.g. 7 becomes "cond007" and 42
     * "cond042"; values of three or more digits are used as they are.
     */
    public static int getTemperatureResourceId(Context context, int forecastValue) {
        StringBuilder resourceName = new StringBuilder(String.valueOf(forecastValue));
        int leadingLength = 3 - resourceName.length();
        for (int i = 0; i < leadingLength; i++) {
            resourceName.insert(0, '0');
        }
        resourceName.insert(0, "cond");
        int resourceId = context.getResources().getIdentifier(resourceName.toString(), "drawable", context.getPackageName());
        LogImpl.getLog().debug(TAG + " getTemperatureResourceId() " + resourceName.toString());
        // getIdentifier returns 0 when no drawable has that name, so unknown codes fall back to
        // cond000.
        return resourceId == 0 ? R.drawable.cond000 : resourceId;
    }

    /**
     * Returns a formatted "low | high" temperature string parsed from a forecast
     * string. A forecast string starting with "NO" has no low value.
     *
     * @param fcast      The temperature forecast string.
     * @param fahrenheit If false, the values are converted to Celsius.
     * @return String the formatted string, or null if it can't be parsed.
     */
    public static String getFormattedTemperatureForecast(String fcast, boolean fahrenheit) {

        LogImpl.getLog().debug(TAG + " getFormattedTemperatureForecast() " + fcast + " isFMeasurement" + fahrenheit);
        try {
            // The values stand on either side of " - ", as the forecast workers write them, e.g.
            // "55.0 - 46.0" or "NO - 46.0". A string without them or a non-numeric value throws
            // and ends in null.
            String[] range = fcast.split(" - ");
            if (fcast.substring(0, 2).equalsIgnoreCase("NO")) {
                int highTemp = Math.round(Float.valueOf(range[1]));
                if (!fahrenheit) {
                    highTemp = getTemperatureinCelsius(Float.valueOf(range[1]));
                }
                return "-- | " + highTemp + "\u00b0";
            } else {
                int lowTemp = Math.round(Float.valueOf(range[0]));
                if (!fahrenheit) {
                    lowTemp = getTemperatureinCelsius(Float.valueOf(range[0]));
                }
                int highTemp = Math.round(Float.valueOf(range[1]));
                if (!fahrenheit) {
                    highTemp = getTemperatureinCelsius(Float.valueOf(range[1]));
                }
                return lowTemp + "\u00b0 | " + highTemp + "\u00b0";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a formatted "low | high" temperature string parsed from a forecast
     * string. A forecast string starting with "NO" has no low value.
     *
     * @param fcast The temperature forecast string.
     * @return String the formatted string, or null if it can't be parsed.
     */
    public static String getFormattedTemperatureForecast(String fcast) {
        // Same parsing as above, but values are shown in Fahrenheit.
        LogImpl.getLog().debug(TAG + " getFormattedTemperatureForecast() " + fcast);
        String strTemp = null;
        try {
            String[] range = fcast.split(" - ");
            if (fcast.substring(0, 2).equalsIgnoreCase("NO")) {
                int temp = Math.round(Float.valueOf(range[1]));
                strTemp = "-- | " + temp + "\u00b0";
            } else {
                int tempL = Math.round(Float.valueOf(range[0]));
                int tempH = Math.round(Float.valueOf(range[1]));
                strTemp = tempL + "\u00b0 | " + tempH + "\u00b0";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strTemp;
    }

    public static String getTemperatureHighLow(Context context, String highTemperature, String lowTemperature) {
        if (TextUtils.isEmpty(highTemperature)) {
            highTemperature = "--";
        }
        if (TextUtils.isEmpty(lowTemperature)) {
            lowTemperature = "--";
        }
        // Order here is high then low, the reverse of the forecast strings above.
        return highTemperature + "\u00b0" + " | " + lowTemperature + "\u00b0";
    }

}
