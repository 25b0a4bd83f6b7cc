/*
 * Refreshes the alert count stored for one widget. processInputData reads the widget's saved
 * coordinates and a location id, builds a signed GET request, and tries up to MAX_RETRY times
 * until a non-empty body arrives. parseResponse turns that body into a NotificationResponse, and
 * saveData writes the number of notifications into the widget's preferences; sendBroadcast then
 * asks the widget to redraw. The widgetId and preferencesManager fields inherited from BaseWorker
 * are set at the top of processInputData and must be in place before saveData or sendBroadcast
 * run.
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
import com.aws.android.tsunami.data.NotificationResponse;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

/**
 * Sync alerts data per location ID from Pulse server
 */
public class AlertsDataWorker extends BaseWorker {

    public static final String TAG = "AlertsDataWorker";

    public AlertsDataWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Every outcome, including a thrown exception, ends in Result.success, so WorkManager
        // never reruns this job on its own; the loop below is the only retry.
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            final Data data = getInputData();
            if (data != null) {
                processInputData(data);
            }
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }


    @Override
    protected void processInputData(Data data) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        // A missing widget id reads as 0, and "0" is then the name passed to PreferencesManager.
        widgetId = data.getInt(KEY_EXTRA_WIDGET_ID, 0);
        preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widgetId));

        // Coordinates are stored as strings. A missing value becomes 0.0, while a non-numeric one
        // throws NumberFormatException, which doWork catches, so no request is made.
        final double latitude = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
        final double longitude = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));
        LogImpl.getLog().debug(TAG + " processInputData:  Latitude: " + latitude + " Longitude: " + longitude + " WidgetId:" + widgetId );
        // An id passed in the input Data wins; null or "" falls back to the id saved for this
        // widget.
        String locationId = data.getString(KEY_EXTRA_LOCATION_ID);
        if (TextUtils.isEmpty(locationId)) {
            locationId = preferencesManager.getString("key_location_id", "00000000-1111-0000-1111-000000000000");
        }
        LogImpl.getLog().debug(TAG + " processInputData:  Latitude: " + latitude + " Longitude: " + longitude + " WidgetId: " + widgetId  + " locationId: " + locationId);
        // With no network nothing is fetched, and the stored count stays as it was.
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            final String urlBase = ConfigManager.getInstance(mContext).getString("key_base_url_pulse_alerts", "");
            final StringBuilder urlBuilder = new StringBuilder(urlBase);
            // The trailing '?' makes the first addParam skip its '&'. With base B, id L and
            // coordinates 12.5 and -3.0 the result is
            // B?emLocationId=L&latitude=12.5&longitude=-3.0.
            urlBuilder.append('?');
            addParam(urlBuilder, "emLocationId", locationId);
            addParam(urlBuilder, "latitude", String.valueOf(latitude));
            addParam(urlBuilder, "longitude", String.valueOf(longitude));
            LogImpl.getLog().debug(TAG + " Pulse Alerts URL :" + urlBuilder.toString());
            try {
                // The request is signed once as a GET with an empty body, and the same signed URL
                // is used for every attempt.
                URL authUrl = UrlUtils.addAuthenticationParameters("GET","",new URL(urlBuilder.toString()));
                LogImpl.getLog().debug("authUrl: " + authUrl.toString());
                String apiResult;
                int retry = 0;
                // At most MAX_RETRY requests per run; only an empty response leads to another
                // attempt. An exception from the request leaves the loop through the outer catch. An
                // empty response on all three attempts leaves the stored count and the widget untouched.
                while (retry < MAX_RETRY) {
                    Log.i(TAG, (TAG + " Pulse Alerts Retry: " + retry));
                    retry++;
                    apiResult = Http.getAsStringOKHTTP(authUrl.toString(), null);
                    Log.i(TAG, (TAG + " Pulse Alerts Response: " + apiResult));
                    if (!TextUtils.isEmpty(apiResult)) {
                        parseResponse(apiResult);
                        // sendBroadcast runs after any non-empty response, even when parseResponse
                        // could not read it and saved nothing.
                        sendBroadcast();
                        break;
                    }
                }
            } catch (Exception ex) {
                LogImpl.getLog().debug(TAG + " processInputData " + ex.getMessage());
            }
        }

    }


    @Override
    protected void parseResponse(String response) {
        // A parse error is only logged, so the previously stored count is kept.
        final ObjectMapper objectMapper = new ObjectMapper();
        try {
            final NotificationResponse notificationResponse = objectMapper.readValue(response, NotificationResponse.class);
            saveData(notificationResponse);
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " parseResponse " + ex.getMessage());
        }
    }


    /**
     * Writes the notification count, for example 3 for a three-element array. A null response, a
     * missing part or an empty array all store 0.
     */
    private void saveData(NotificationResponse notificationResponse) {
        if (notificationResponse != null && notificationResponse.notificationData != null && notificationResponse.notificationData.notifications != null
                && notificationResponse.notificationData.notifications.length > 0) {
            LogImpl.getLog().debug(TAG + " notificationResponse.notificationData.notifications.length:  " + notificationResponse.notificationData.notifications.length);
            preferencesManager.putInt("key_pulse_alerts_count", notificationResponse.notificationData.notifications.length);
        } else {
            LogImpl.getLog().debug(TAG + " alertsData no active results ");
            preferencesManager.putInt("key_pulse_alerts_count", 0);
        }
    }
}
