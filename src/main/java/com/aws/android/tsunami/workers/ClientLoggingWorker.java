/*
 * Sends stored client-log events to the logging endpoint. doWork starts an RxJava read of all
 * events from the Room database. For each event, getEvent wraps its JSON in an envelope with
 * "$version" and device metadata, upload(String) signs and posts it, and the event is deleted only
 * after a successful post. The app instance id placed in the metadata is the one
 * EMRegistrationWorker saves in ConfigManager.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.app.VersionManager;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.ClogEvent;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.aws.android.tsunami.utils.DeviceUtils;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Client logging worker to get events from Room and send them to the CLOG endpoint
 */
public class ClientLoggingWorker extends BaseWorker {

    public static final String TAG = "ClientLoggingWorker";

    private static final String META_DATA = "metadata";
    private static final String VERSION = "$version";
    /**
     * Schema version written under the "$version" key of each envelope, separate from the app's
     * own version.
     */
    private static final String VERSION_VALUE = "2.0.0";
    private static final String EVENTS = "events";
    private static final String FORMFACTOR = "formFactor";
    private static final String OS = "os";
    private static final String OS_ANDROID = "android";
    private static final String OS_VERSION = "osVersion";
    private static final String TIMESTAMP = "ts";
    private static final String APP_INSTANCE_ID = "appInstanceId";
    private static final String APP_VERSION = "appVersion";
    private static final String APP_ID = "appId";

    public ClientLoggingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            // upload only subscribes. The read, the posts and the deletes run on an RxJava io
            // thread, so doWork returns success before they finish and never learns their outcome.
            upload();
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }


    /**
     * Reads all stored events and posts each one separately, in list order. Each event that the
     * server took is then deleted; one whose post failed, or one stored after the read, stays for
     * the next run.
     */
    private void upload() {

        final DisposableSingleObserver singleObserver = DatabaseManager.getInstance(mContext)
                .getAllEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableSingleObserver<List<ClogEvent>>() {
                    @Override
                    public void onSuccess(List<ClogEvent> clogEvents) {
                        LogImpl.getLog().debug(TAG + "upload onSuccess getAllEvents " + clogEvents.size());
                        // Events are posted one at a time on that io thread, and a failure on one
                        // does not stop the rest.
                        for (ClogEvent clogEvent : clogEvents) {
                            if (upload(clogEvent.getEvent())) {
                                // blockingGet returns a failed delete's error instead of throwing
                                // it; the event is then posted again on the next run.
                                DatabaseManager.getInstance(mContext).deleteEvent(clogEvent.id).blockingGet();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + "upload onError getAllEvents " + e.getMessage());
                    }
                });

    }

    /**
     * Nothing is sent when key_clog_url is empty or getEvent returned "". Returns true only when
     * the post got a successful reply.
     */
    private boolean upload(String eventJson) {
        try {
            LogImpl.getLog().debug(TAG + " upload eventJson " + eventJson);
            final ConfigManager configManager = ConfigManager.getInstance(mContext);
            final String urlString = configManager.getString("key_clog_url", "");
            LogImpl.getLog().debug(TAG + " upload url " + urlString);
            // The envelope is built before the URL check, so it is built even when no URL is
            // configured.
            final String event = getEvent(configManager, eventJson);
            if (!TextUtils.isEmpty(urlString) && !TextUtils.isEmpty(event)) {
                LogImpl.getLog().debug(TAG + " upload event " + event);
                // The signature covers the POST method and the exact body that is sent.
                URL authUrl = UrlUtils.addAuthenticationParameters("POST", event,new URL(urlString));
                final String response = Http.postDataOKHTTPThrowsException(authUrl.toString(), event, "application/json");
                if (!TextUtils.isEmpty(response)) {
                    // The reply's "c" code and "e" text are only logged and do not change the
                    // return value. A reply that is not valid JSON throws JSONException, which is
                    // caught, so false is returned and the event is kept for the next run.
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("c");
                    final String error = jsonObject.optString("e");
                    LogImpl.getLog().debug(TAG + " upload code " + code);
                    LogImpl.getLog().debug(TAG + " upload error " + error);
                }
                // postDataOKHTTPThrowsException gives null for a reply that is no success.
                return response != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogImpl.getLog().debug(TAG + " upload() exception " + ex.getMessage());
        }
        return false;
    }

    /**
     * Returns the event wrapped as {"events": <event>, "$version": "2.0.0", "metadata": {...}}, or
     * "" when any step throws.
     */
    private String getEvent(ConfigManager configManager, String eventJson) {

        try {
            final JSONObject jsonObject = new JSONObject();

            final boolean isTablet = DeviceInfo.isTablet(mContext);
            final String formFactor = isTablet ? "tablet" : "phone";
            final String appInstanceId = configManager.getString("key_app_instance_id", "");
            final String version = VersionManager.getInstance().getCurrentVersionName(mContext);
            final String packageName = DeviceUtils.getPackageName(mContext);

            // eventJson must parse as a JSON object. Anything else, including null, throws here,
            // so "" is returned and that stored event is neither sent nor deleted by this worker.
            jsonObject.put(EVENTS, new JSONObject(eventJson));
            jsonObject.put(VERSION, VERSION_VALUE);


            final JSONObject metaData = new JSONObject();
            metaData.put(FORMFACTOR, formFactor);
            metaData.put(OS, OS_ANDROID);
            // Build.VERSION.RELEASE is the user-visible Android version string, not the SDK level.
            metaData.put(OS_VERSION, Build.VERSION.RELEASE);
            // Epoch milliseconds taken when the envelope is built for sending.
            metaData.put(TIMESTAMP, Calendar.getInstance().getTimeInMillis());
            metaData.put(APP_INSTANCE_ID, appInstanceId);
            // appVersion and appId are left out of the metadata when empty. appInstanceId is
            // always written, as "" when none is stored.
            if (!TextUtils.isEmpty(version))
                metaData.put(APP_VERSION, version);

            if (!TextUtils.isEmpty(packageName))
                metaData.put(APP_ID, packageName);

            jsonObject.put(META_DATA, metaData);

            final String event = jsonObject.toString();

            LogImpl.getLog().debug(TAG + " getEvent() Event JSON " + event);
            return event;
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " getEvent() exception " + ex.getMessage());
        }
        return "";
    }
}
