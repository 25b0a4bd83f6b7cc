/*
 * Fetches a multi-day forecast for one widget and stores six days of labels, icons and temperature
 * ranges in that widget's preferences. processInputData takes the widget id from the input and
 * reads the widget's saved coordinates and unit choice. It builds a query URL from the configured
 * base URL, signs it with UrlUtils.addAuthenticationParameters and requests it with retries. The
 * first non-empty response goes to parseResponse, which maps the JSON with Jackson and hands it to
 * saveForecastData; sendBroadcast follows. doWork reports success whatever happens.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.data.DailyForecastPoint;
import com.aws.android.tsunami.data.PulseDailyForecastData;
import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.LocationType;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PulseDailyForecastWorker extends BaseWorker {

    public static final String TAG = "PulseDailyForecastWorker";

    public PulseDailyForecastWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            Data inputData = getInputData();
            // Only non-null input is processed, since the widget id comes from it.
            if (inputData != null) {
                processInputData(inputData);
            }
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }

    /**
     * Get the Daily Forecast Data for the widget's saved lat and long
     */
    @Override
    protected void processInputData(Data inputData) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        // widgetId and preferencesManager are set here and used later by saveForecastData, so this
        // must run before parseResponse. A missing appWidgetId gives 0.
        widgetId = inputData.getInt("appWidgetId", 0);
        preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widgetId));
        // Coordinates come from the widget's preferences, not the input. A missing key parses from
        // the string form of 0.0 to 0.0, while an unparseable value throws out to the catch in
        // doWork.
        double lat = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
        double lon = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));
        LogImpl.getLog().debug(TAG + " processInputData:  Latitude: " + lat + " Longitude: " + lon + " WidgetId:" + widgetId);

        // Fahrenheit is the default; only an explicit false switches the units to metric.
        boolean isFahSelected = preferencesManager.getBoolean("key_f_degree_selected", true);
        String measurement = "english";
        if (!isFahSelected) {
            measurement = "metric";
        }

        // Without a network nothing is fetched and the stored forecast is left unchanged.
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            //Get URL
            String baseUrl = ConfigManager.getInstance(mContext).getString("key_base_url_pulse_forecast_data", "");
            StringBuilder urlBuilder = new StringBuilder(baseUrl);
            urlBuilder.append('?');
            addParam(urlBuilder, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
            // Location is sent as lat and lon joined by a comma; for example, 12.5 and -3.0 give
            // "12.5,-3.0".
            addParam(urlBuilder, LivePulseParams.LOCATION, String.valueOf(lat)+","+String.valueOf(lon));
            addParam(urlBuilder, LivePulseParams.UNITS, measurement);
            addParam(urlBuilder, LivePulseParams.VERBOSE, "false");
            try {
                // The URL is signed once, and that signed URL is reused on every retry.
                URL url = UrlUtils.addAuthenticationParameters("GET", "", new URL(urlBuilder.toString()));
                LogImpl.getLog().debug("authUrl created for: " + urlBuilder.toString());
                String forecastResponse = null;
                int count = 0;
                // Makes at most MAX_RETRY requests and stops at the first non-empty body. If every
                // response is empty, nothing is parsed or broadcast.
                while (TextUtils.isEmpty(forecastResponse) && count < MAX_RETRY) {
                    Log.i(TAG, TAG + " Pulse Forecast Data Retry: " + count);
                    count++;
                    forecastResponse = Http.getAsStringOKHTTP(url.toString(), null);
                    Log.i(TAG, TAG + " Pulse Forecast Data Response: " + forecastResponse);
                    if (!TextUtils.isEmpty(forecastResponse)) {
                        parseResponse(forecastResponse);
                        // sendBroadcast runs even when parsing failed, because parseResponse
                        // catches its own errors.
                        sendBroadcast();
                        break;
                    }
                }
            } catch (Exception ex) {
                LogImpl.getLog().debug(TAG + " processInputData() " + ex.getMessage());
            }
        }
    }

    @Override
    protected void parseResponse(String forecastData) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            PulseDailyForecastData pulseDailyForecastData = objectMapper
                    .readValue(forecastData, PulseDailyForecastData.class);
            saveForecastData(pulseDailyForecastData);
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " parseResponse() " + ex.getMessage());
        }
    }

    private void saveForecastData(PulseDailyForecastData pulseDailyForecastData) {
        // A null or empty point list writes nothing.
        if (pulseDailyForecastData.getDailyForecastPoints() != null && pulseDailyForecastData.getDailyForecastPoints().size() > 0) {
            LogImpl.getLog().debug(TAG + " saveForecastData forecast data size" + pulseDailyForecastData.getDailyForecastPoints().size());
            List<DailyForecastPoint> dailyForecastPoints = pulseDailyForecastData.getDailyForecastPoints();
            List<String> days = new ArrayList<>();
            List<String> ranges = new ArrayList<>();
            List<Integer> icons = new ArrayList<>();
            // The layout depends on whether the first point is a night period. When it is not,
            // points are read as day/night pairs: day i uses point 2i for its label and icon and
            // points 2i and 2i+1 for its range, so twelve points (0 to 11) are needed.
            if (!dailyForecastPoints.get(0).isNightTimePeriod()) {
                for (int i = 0; i < 6; i++) {
                    days.add(dailyForecastPoints.get(i * 2).getForecastDateLocalString());
                }

                for (int i = 0; i < 6; i++) {
                    icons.add(dailyForecastPoints.get(i * 2).getIconCode());
                }

                ranges.add(dailyForecastPoints.get(0).getTemperature() + " - " + dailyForecastPoints.get(1).getTemperature());
                ranges.add(dailyForecastPoints.get(2).getTemperature() + " - " + dailyForecastPoints.get(3).getTemperature());
                ranges.add(dailyForecastPoints.get(4).getTemperature() + " - " + dailyForecastPoints.get(5).getTemperature());
                ranges.add(dailyForecastPoints.get(6).getTemperature() + " - " + dailyForecastPoints.get(7).getTemperature());
                ranges.add(dailyForecastPoints.get(8).getTemperature() + " - " + dailyForecastPoints.get(9).getTemperature());
                ranges.add(dailyForecastPoints.get(10).getTemperature() + " - " + dailyForecastPoints.get(11).getTemperature());

            } else {
                // When the first point is a night period, labels still come from even points 0 to
                // 10. Icons come from points 0, 1, 3, 5, 7 and 9, and each range pairs an odd
                // point with the next one, so eleven points (0 to 10) are needed.
                for (int i = 0; i < 6; i++) {
                    days.add(dailyForecastPoints.get((i * 2)).getForecastDateLocalString());
                }

                icons.add(dailyForecastPoints.get(0).getIconCode());
                icons.add(dailyForecastPoints.get(1).getIconCode());
                icons.add(dailyForecastPoints.get(3).getIconCode());
                icons.add(dailyForecastPoints.get(5).getIconCode());
                icons.add(dailyForecastPoints.get(7).getIconCode());
                icons.add(dailyForecastPoints.get(9).getIconCode());

                // The first range holds only the temperature of point 0, prefixed with the literal
                // "NO - ". If points 1 and 2 hold 60 and 75, the second range reads "60 - 75".
                ranges.add("NO - " + dailyForecastPoints.get(0).getTemperature());
                ranges.add(dailyForecastPoints.get(1).getTemperature() + " - " + dailyForecastPoints.get(2).getTemperature());
                ranges.add(dailyForecastPoints.get(3).getTemperature() + " - " + dailyForecastPoints.get(4).getTemperature());
                ranges.add(dailyForecastPoints.get(5).getTemperature() + " - " + dailyForecastPoints.get(6).getTemperature());
                ranges.add(dailyForecastPoints.get(7).getTemperature() + " - " + dailyForecastPoints.get(8).getTemperature());
                ranges.add(dailyForecastPoints.get(9).getTemperature() + " - " + dailyForecastPoints.get(10).getTemperature());

            }
            // All three lists are complete before anything is written, so an index failure above
            // leaves the stored forecast untouched.
            for (int i = 0; i < 6; i++) {
                LogImpl.getLog().debug(TAG + " parseResponse() " + days.get(i));
                LogImpl.getLog().debug(TAG + " parseResponse() " + icons.get(i));
                LogImpl.getLog().debug(TAG + " parseResponse() " + ranges.get(i));

                // Keys get the day index appended, from key_forecast_day0 to key_forecast_day5,
                // and are stored in the widget's own preferences.
                preferencesManager.putString("key_forecast_day" + i, days.get(i));
                preferencesManager.putInt("key_forecast_day_icon"+i, icons.get(i));
                preferencesManager.putString("key_forecast_day_range"+i, ranges.get(i));
            }
        }
    }

}
