/*
 * Refreshes one widget's current conditions from a live-data web service as a WorkManager job.
 * doWork takes the widget ID from the input data and hands it to processInputData. That method
 * loads the widget's stored coordinates and station and provider IDs from its per-widget
 * preferences, builds and signs a GET URL, and requests it until a non-empty body arrives.
 * parseResponse maps the body to PulseLiveData and writes temperature, icon code, description and
 * high/low back into the same preferences before sendBroadcast runs. PulseLocationWorker blanks
 * the station and provider keys read here, so after it runs those parameters are left out of the
 * request.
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
import com.aws.android.tsunami.data.PulseLiveData;
import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.LocationType;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

public class PulseLiveDataWorker extends BaseWorker {
    public static final String TAG = "PulseLiveDataWorker";

    public PulseLiveDataWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            Data data = getInputData();
            // An absent input Data object skips all work, but the job is still reported as
            // finished.
            if (data != null) {
                processInputData(data);
            }
        } catch (Exception ex) {
            // Exceptions are only logged and the job still returns success, so WorkManager does
            // not reschedule a failed refresh.
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    @Override
    public void processInputData(Data data) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        // A missing widget ID reads as 0, and "0" is then the key passed to PreferencesManager.
        widgetId = data.getInt("appWidgetId", 0);
        // preferencesManager is an inherited field that parseResponse also writes through, so it
        // has to be assigned here before any response is parsed.
        preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widgetId));
        String stationID = preferencesManager.getString("key_pulse_station_id", "");
        String providerID = preferencesManager.getString("key_pulse_station_provider_id", "");
        // Coordinates are stored as strings. An absent key gives 0.0, and a non-numeric value
        // throws NumberFormatException, which reaches doWork's catch and ends the run before any
        // request.
        double latitude = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
        double longitude = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));

        LogImpl.getLog().debug(TAG + " processInputData:  Latitude: " + latitude + " Longitude: " + longitude + " WidgetId:" + widgetId);
        LogImpl.getLog().debug(TAG + " processInputData:  StationId: " + stationID + " ProviderId: " + providerID);

        // When offline, nothing is requested and the previously stored conditions stay as they
        // were.
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            ConfigManager mConfigManager = ConfigManager.getInstance(mContext);
            // With the empty default, the URL built below starts with "?" and has no protocol, so
            // new URL throws MalformedURLException, which the catch below logs.
            String ps = mConfigManager.getString("key_base_url_pulse_live_data", "");
            // StringBuilder appender
            StringBuilder strBuilder = new StringBuilder(ps);
            strBuilder.append('?');

            addParam(strBuilder, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
            // For example, a latitude of 40.7 and a longitude of -74.0 give the value
            // "40.7,-74.0".
            addParam(strBuilder, LivePulseParams.LOCATION, String.valueOf(latitude) + "," + String.valueOf(longitude));
            addParam(strBuilder, LivePulseParams.UNITS, "english");
            addParam(strBuilder, LivePulseParams.VERBOSE, "false");
            // Station and provider IDs are optional parameters, added only when non-empty. An ID
            // blanked by PulseLocationWorker drops the parameter entirely.
            if (!TextUtils.isEmpty(stationID)) addParam(strBuilder, LivePulseParams.SNID, stationID);
            if (!TextUtils.isEmpty(providerID)) addParam(strBuilder, LivePulseParams.PNID, providerID);

            try {
                // The signature is applied to the finished URL, so every parameter must be
                // appended before this call.
                URL authReq = UrlUtils.addAuthenticationParameters("GET", "", new URL(strBuilder.toString()));
                // Log the request without its authentication parameters
                LogImpl.getLog().debug("requestUrl: " + strBuilder.toString());

                // Up to three attempts; nothing is broadcast if all responses are empty
                for (int i = 0; i < MAX_RETRY; i++) {
                    Log.i(TAG, TAG + " Pulse Live Data Retry: " + i);
                    // Only a null or empty body leads to another attempt. An exception thrown here
                    // leaves the loop through the outer catch, so any remaining attempts are
                    // skipped.
                    String response = Http.getAsStringOKHTTP(authReq.toString(), null);
                    Log.i(TAG, TAG + " Pulse Live Data Response: " + response);
                    if (!TextUtils.isEmpty(response)) {
                        parseResponse(response);
                        // parseResponse catches its own errors, so the broadcast still goes out
                        // after a body that could not be parsed.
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
    protected void parseResponse(String response) {
        ObjectMapper mapper = new ObjectMapper();
        PulseLiveData pulseLiveData = null;
        try {
            // A body that does not map to PulseLiveData throws here and nothing is written.
            pulseLiveData = mapper.readValue(response, PulseLiveData.class);
            // Observation
            if (pulseLiveData.getObservation() != null) {
                preferencesManager.putString("key_current_temperature", String.valueOf(pulseLiveData.getObservation().getTemperature()));
                preferencesManager.putInt("key_temperature_icon_code", pulseLiveData.getObservation().getIconCode());
                preferencesManager.putString("key_temperature_desc", pulseLiveData.getObservation().getDescription());
            }
            // High/Low
            if (pulseLiveData.getHighLow() != null) {
                LogImpl.getLog().debug(TAG + " parseResponse() Hi:" + pulseLiveData.getHighLow().getTemperatureHigh());
                LogImpl.getLog().debug(TAG + " parseResponse() Low: " + pulseLiveData.getHighLow().getTemperatureLow());
                preferencesManager.putString("key_temperature_high", String.valueOf(pulseLiveData.getHighLow().getTemperatureHigh()));
                preferencesManager.putString("key_temperature_low", String.valueOf(pulseLiveData.getHighLow().getTemperatureLow()));
            }
        } catch (Exception ex) {
            // An error part-way through keeps whatever was already written, for example the
            // observation values without the high and low.
            LogImpl.getLog().debug(TAG + " parseResponse() " + ex.getMessage());
        }
    }
}
