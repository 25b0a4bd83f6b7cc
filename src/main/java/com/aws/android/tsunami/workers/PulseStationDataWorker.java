/*
 * Reads a widget's saved coordinates and requests the nearby Pulse stations for them. It stores
 * the first station's id, name and provider id in that widget's preferences, then asks
 * WorkerManager to sync live data with the same input. doWork hands the input to processInputData,
 * which builds the query URL, adds authentication parameters and repeats the GET until the body is
 * non-empty or the retry limit is reached. parseResponse maps the JSON to PulseStationData, and
 * saveStationsData writes it using the preferencesManager that processInputData set first.
 * Failures are logged, and doWork returns success on every path.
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
import com.aws.android.tsunami.data.PulseStationData;
import com.aws.android.tsunami.data.Station;
import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.LocationType;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

/**
 * Fetches the Pulse stations for the widget location and stores the first one.
 */
public class PulseStationDataWorker extends BaseWorker {
    public static final String TAG = "PulseStationDataWorker";

    public PulseStationDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            Data data = getInputData();
            if (data != null) {
                processInputData(data);
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " doWork() " + e.getMessage());
        }
        // Success is returned even when the fetch or parse failed, so WorkManager does not run
        // this work again; a failed attempt shows only in the debug log.
        return Result.success();
    }

    @Override
    protected void processInputData(Data inputData) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        // A missing id falls back to 0, and the preferences for the name "0" are then opened.
        widgetId = inputData.getInt("appWidgetId", 0);
        preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widgetId));

        // Coordinates are stored as strings, and an absent value becomes "0.0", so an unset
        // location queries 0,0. A non-numeric stored value throws NumberFormatException here,
        // outside the try below, and is caught in doWork.
        double lat = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
        double lon = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));
        LogImpl.getLog().debug(TAG + " processInputData: " + " Latitude: " + lat + " Longitude: " + lon + " WidgetId:" + widgetId);

        // With no network nothing is requested and the previously saved station values stay in
        // place.
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            String baseUrl = ConfigManager.getInstance(mContext).getString("key_base_url_pulse_stations_data", "");
            StringBuilder sb = new StringBuilder(baseUrl);
            sb.append('?');
            addParam(sb, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
            // String.valueOf keeps full precision, so the coordinates 47.6 and -122.3 are sent as
            // "47.6,-122.3".
            addParam(sb, LivePulseParams.LOCATION, String.valueOf(lat) + "," + String.valueOf(lon));
            addParam(sb, LivePulseParams.UNITS, "english");

            int retry = 0;
            try {
                // Authentication parameters are added once, so every attempt in the loop requests
                // the same URL.
                URL url = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
                String response;
                // Up to 3 attempts until a non-empty response arrives
                do {
                    // retry counts the attempts already made; once it reaches MAX_RETRY with only
                    // empty bodies, the method returns without parsing or syncing live data.
                    if (retry < MAX_RETRY) {
                        Log.i(TAG, TAG + " Pulse Stations Retry: " + retry);
                        retry = retry + 1;
                        response = Http.getAsStringOKHTTP(url.toString(), null);
                        Log.i(TAG, TAG + " Pulse Stations Response: " + response);
                    } else {
                        return;
                    }
                } while (TextUtils.isEmpty(response));
                // parseResponse catches its own errors, so a body that fails to map still reaches
                // syncLiveData. Only an exception from URL building or the request itself skips
                // the sync.
                parseResponse(response);
                syncLiveData(inputData);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " processInputData " + e.getMessage());
            }
        }
    }

    @Override
    protected void parseResponse(String response) {
        // A new mapper is built for each call; any mapping failure is logged and nothing is saved.
        ObjectMapper om = new ObjectMapper();
        try {
            PulseStationData pulseStationData = om.readValue(response, PulseStationData.class);
            saveStationsData(pulseStationData);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " parseResponse " + e.getMessage());
        }
    }

    private void saveStationsData(PulseStationData pulseStationData) {
        // A missing result, a null station list or an empty one leaves the earlier saved station
        // values untouched.
        if (pulseStationData.getResult() != null && pulseStationData.getResult().getStations() != null
                && pulseStationData.getResult().getStations().size() > 0) {
            // Use the first station in the list
            Station station = pulseStationData.getResult().getStations().get(0);
            preferencesManager.putString("key_pulse_station_id", station.getStationID());
            preferencesManager.putString("key_pulse_station_name", station.getStationName());
            // The provider id is saved in its String.valueOf form, so all three values are stored
            // as strings.
            preferencesManager.putString("key_pulse_station_provider_id", String.valueOf(station.getProviderID()));
            LogImpl.getLog().debug(TAG + " saveStationsData " + station.getStationID());
            LogImpl.getLog().debug(TAG + " saveStationsData " + station.getProviderID());
        }
    }

    /**
     * The worker's input is passed on unchanged, so the live-data sync receives the same
     * appWidgetId.
     */
    private void syncLiveData(Data inputData) {
        WorkerManager.getInstance(mContext).syncLiveData(inputData);
    }
}
