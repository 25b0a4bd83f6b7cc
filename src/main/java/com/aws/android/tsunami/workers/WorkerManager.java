/*
 * Schedules background work through WorkManager for config loading, app registration, per-widget
 * data sync, location updates, logging and a periodic sync. Most public methods first call
 * isWorkScheduled with a tag. Only when nothing under that tag is running or enqueued do they
 * build a request through WorkRequestFactory and enqueue it. Per-widget sync tags append the
 * widget id from the input Data to the worker's TAG, so each widget is deduplicated separately,
 * and cancelAll(int[]) cancels by those same tags. One lazily created instance keeps the Context
 * used for every WorkManager and ConfigManager lookup.
 */
package com.aws.android.tsunami.workers;

import static android.appwidget.AppWidgetManager.INVALID_APPWIDGET_ID;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.constants.Constants;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.service.DataServiceManager;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class WorkerManager {

    private static final String TAG = WorkerManager.class.getSimpleName();

    /**
     * Holds whichever Context reached the first getInstance call; the field is never replaced
     * afterwards.
     */
    private Context context;
    private static WorkerManager instance;

    private WorkerManager(Context context) {
        this.context = context;
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored, so all scheduling
     * uses the first caller's context.
     */
    public static WorkerManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkerManager(context);
        }
        return instance;
    }

    public void loadConfigFile() {
        // The check blocks until WorkManager returns the work list for the tag, so a call returns
        // only after that query finishes.
        boolean isWorkScheduled = isWorkScheduled(LocalConfigWorker.TAG);
        Log.i(TAG, TAG + " LocalConfigWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for loading the local config file */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.LOCAL_CONFIG_WORKER, null, null, 0, LocalConfigWorker.TAG);
            // A load that has already finished (SUCCEEDED) does not count as scheduled, so a later
            // call enqueues the one-time load again.
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void downloadConfigFile() {
        boolean isWorkScheduled = isWorkScheduled(ServerConfigWorker.TAG);
        Log.i(TAG, TAG + " ServerConfigWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for downloading latest config files every 12 hours */
            PeriodicWorkRequest periodicWorkRequest = WorkRequestFactory.getInstance().getPeriodicWorkRequest(WidgetWorker.SERVER_CONFIG_WORKER, null, null, 12, TimeUnit.HOURS, ServerConfigWorker.TAG);
            // Because ENQUEUED covers a periodic request waiting for its next run, a live 12-hour
            // request keeps this method from adding a second one.
            WorkManager.getInstance(context).enqueue(periodicWorkRequest);
        }
    }

    public void register(Data input) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        // This guard reads a stored flag from ConfigManager instead of WorkManager state. Once the
        // flag is true, nothing is enqueued; while it is false, every call enqueues a request.
        boolean isWorkDone = configManager.getBoolean("key_app_registration_complete", false);
        if (!isWorkDone) {
            /* Request for app registration until it has completed */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.EM_REGISTRATION_WORKER, null, input, 0, EMRegistrationWorker.TAG);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncPulseLocationData(Data input) {
        // A missing id falls back to INVALID_APPWIDGET_ID (0), and 0 is appended to the tag like
        // any other id. For example, widget 7 is checked and enqueued under
        // PulseLocationWorker.TAG + "7".
        int appWidgetId = input.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        boolean isWorkScheduled = isWorkScheduled(PulseLocationWorker.TAG + appWidgetId);
        Log.i(TAG, TAG + " PulseLocationWorker:isWorkScheduled " + isWorkScheduled + " for " + appWidgetId);
        if (!isWorkScheduled) {
            /* Request for Pulse Location Data */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.PULSE_LOCATION_WORKER, null, input, 0, PulseLocationWorker.TAG + appWidgetId);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncPulseStationData(Data input) {
        // The tag is built the same way as in syncPulseLocationData. Station work for widget 7
        // therefore deduplicates only against other station work for widget 7.
        int appWidgetId = input.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        boolean isWorkScheduled = isWorkScheduled(PulseStationDataWorker.TAG + appWidgetId);
        Log.i(TAG, TAG + " PulseStationDataWorker:isWorkScheduled " + isWorkScheduled + " for " + appWidgetId);
        if (!isWorkScheduled) {
            /* Request for Pulse Station Data */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.PULSE_STATION_DATA_WORKER, null, input, 0, PulseStationDataWorker.TAG + appWidgetId);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncLiveData(Data input) {
        // The check and the enqueue must use the same tag string, PulseLiveDataWorker.TAG plus the
        // id, or duplicates would slip past isWorkScheduled.
        int appWidgetId = input.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        boolean isWorkScheduled = isWorkScheduled(PulseLiveDataWorker.TAG + appWidgetId);
        Log.i(TAG, TAG + " PulseLiveDataWorker:isWorkScheduled " + isWorkScheduled + " for " + appWidgetId);
        if (!isWorkScheduled) {
            /* Request for Pulse Live Data */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.PULSE_LIVE_DATA_WORKER, null, input, 0, PulseLiveDataWorker.TAG + appWidgetId);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncForecastData(Data input) {
        // The forecast request is keyed per widget, so it can run alongside forecast work queued
        // for other widgets.
        int appWidgetId = input.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        boolean isWorkScheduled = isWorkScheduled(PulseDailyForecastWorker.TAG + appWidgetId);
        Log.i(TAG, TAG + " PulseDailyForecastWorker:isWorkScheduled " + isWorkScheduled + " for " + appWidgetId);
        if (!isWorkScheduled) {
            /* Request for Pulse Daily Forecast Data */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.PULSE_DAILY_FORECAST_WORKER, null, input, 0, PulseDailyForecastWorker.TAG + appWidgetId);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncAlertsData(Data input) {
        // The alerts tag follows the same worker-TAG-plus-id pattern that cancelAll(int[]) relies
        // on to find this work.
        int appWidgetId = input.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        boolean isWorkScheduled = isWorkScheduled(AlertsDataWorker.TAG + appWidgetId);
        Log.i(TAG, TAG + " AlertsDataWorker:isWorkScheduled " + isWorkScheduled + " for " + appWidgetId);
        if (!isWorkScheduled) {
            /* Request for Alerts Data */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.ALERTS_DATA_WORKER, null, input, 0, AlertsDataWorker.TAG + appWidgetId);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void syncAll(Data input) {
        // forceRefresh stays false when input is null and is then never passed on.
        boolean forceRefresh = false;
        if (null != input) {
            forceRefresh = input.getBoolean("forceRefresh", false);
            // The foreground service is started only when input is present, and before any sync
            // work is enqueued.
            DataServiceManager.getInstance().startForegroundService(context, forceRefresh);
        }
        // Each of the five calls checks its own tag, so only the kinds of work not already pending
        // for this widget get enqueued.
        syncPulseLocationData(input);
        syncPulseStationData(input);
        syncLiveData(input);
        syncForecastData(input);
        syncAlertsData(input);
    }

    public void syncAllWidgets(Data input) {
        // The tag carries no widget id, so a single pending sync-all request blocks new ones for
        // all widgets.
        boolean isWorkScheduled = isWorkScheduled(SyncAllWidgetsWorker.TAG);
        Log.i(TAG, TAG + " SyncAllWidgetsWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for Widget Sync */
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.SYNC_ALL_WIDGETS_WORKER, null, input, 0, SyncAllWidgetsWorker.TAG);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void locationUpdate(Data input) {
        boolean isWorkScheduled = isWorkScheduled(LocationUpdateWorker.TAG);
        Log.i(TAG, TAG + " LocationUpdateWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for a location update, no network needed */
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                    .build();
            // NOT_REQUIRED lets this request run with no network connection at all.
            OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.LOCATION_UPDATE_WORKER, constraints, input, 0, LocationUpdateWorker.TAG);
            WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
        }
    }

    public void startClientLoggingWorker(Data input) {
        boolean isWorkScheduled = isWorkScheduled(ClientLoggingWorker.TAG);
        Log.i(TAG, TAG + " ClientLoggingWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for client logging every 15min */
            PeriodicWorkRequest periodicWorkRequest = WorkRequestFactory.getInstance().getPeriodicWorkRequest(WidgetWorker.CLIENT_LOGGING_WORKER, null, null, 15, TimeUnit.MINUTES, ClientLoggingWorker.TAG);
            WorkManager.getInstance(context).enqueue(periodicWorkRequest);
        }
    }

    public void startClogEventsWorker(Data input) {
        /* Request for Clog Events immediately */
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                .build();
        // No isWorkScheduled check is made here, so each call enqueues another request under
        // ClogEventsWorker.TAG.
        OneTimeWorkRequest oneTimeWorkRequest = WorkRequestFactory.getInstance().getOneTimeWorkRequest(WidgetWorker.CLOG_EVENTS_WORKER, constraints, input, 0, ClogEventsWorker.TAG);
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public void startPeriodicWorker(Data input) {
        boolean isWorkScheduled = isWorkScheduled(PeriodicWorker.TAG);
        Log.i(TAG, TAG + " PeriodicWorker:isWorkScheduled " + isWorkScheduled);
        if (!isWorkScheduled) {
            /* Request for periodic sync; interval is configured in seconds */
            ConfigManager configManager = ConfigManager.getInstance(context);
            // The stored interval is in seconds. Constants.DATA_EXPIRY_TIME serves as the default
            // when the key is absent.
            String syncFreq = configManager.getString("key_sync_data_interval", String.valueOf(Constants.DATA_EXPIRY_TIME));
            if (TextUtils.isEmpty(syncFreq)) {
                // An empty stored string gets the same default, so parseInt never sees an empty
                // string. A non-numeric value still makes parseInt throw NumberFormatException.
                syncFreq = String.valueOf(Constants.DATA_EXPIRY_TIME);
            }
            // Integer division turns seconds into whole minutes, dropping any remainder. For
            // example, "3600" gives 60 and "90" gives 1.
            int dataSyncFreq = Integer.parseInt(syncFreq) / 60;
            // The derived minute count becomes the repeat interval of the single PeriodicWorker
            // request.
            PeriodicWorkRequest periodicWorkRequest = WorkRequestFactory.getInstance().getPeriodicWorkRequest(WidgetWorker.PERIODIC_WORKER, null, null, dataSyncFreq, TimeUnit.MINUTES, PeriodicWorker.TAG);
            WorkManager.getInstance(context).enqueue(periodicWorkRequest);
        }
    }

    /**
     * This cancels each widget's sync work by the tags it was enqueued with: the worker's TAG plus
     * the widget id. An empty array cancels nothing.
     */
    public void cancelAll(int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            LogImpl.getLog().debug(TAG + " cancelAllWork for Widget: " + widgetId);
            for (String workerTag : new String[] {PulseLocationWorker.TAG, PulseStationDataWorker.TAG,
                    PulseLiveDataWorker.TAG, PulseDailyForecastWorker.TAG, AlertsDataWorker.TAG}) {
                // These five tags, each joined to the widget id, are exactly the tags the
                // per-widget sync methods check and enqueue under.
                WorkManager.getInstance(context).cancelAllWorkByTag(workerTag + widgetId);
            }
        }
    }

    public void cancelAll() {
        // This cancels every request WorkManager holds for the app: the periodic config, logging
        // and sync work as well as all widget work.
        WorkManager.getInstance(context).cancelAllWork();
    }

    public String getTag(Data data) {
        // Yields BaseWorker.TAG plus the id, for example BaseWorker.TAG + "7" for widget 7. That
        // differs from the worker-specific tags the methods above use.
        int appWidgetId = data.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, INVALID_APPWIDGET_ID);
        return BaseWorker.TAG + appWidgetId;
    }

    private boolean isWorkScheduled(String tag) {
        boolean running = false;
        // Returns true only if at least one entry under the tag is RUNNING or ENQUEUED. An empty
        // list, or entries only in SUCCEEDED, FAILED, CANCELLED or BLOCKED, gives false.
        ListenableFuture<List<WorkInfo>> statuses = WorkManager.getInstance(context).getWorkInfosByTag(tag);
        try {
            // get() waits for the query, so calling this on the main thread holds that thread
            // until WorkManager answers.
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                Log.i(TAG, TAG + " isWorkScheduled:State " + state + " Tag" + tag);
                // Any RUNNING or ENQUEUED entry marks the tag as scheduled, whatever follows it.
                running |= state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException e) {
            Log.i(TAG, TAG + " isWorkScheduled:Exception " + e.getMessage());
            // Any failure reports the tag as not scheduled, so the calling method goes on to
            // enqueue a new request.
            return false;
        } catch (InterruptedException e) {
            Log.i(TAG, TAG + " isWorkScheduled:Exception " + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.i(TAG, TAG + " isWorkScheduled:Exception " + e.getMessage());
            return false;
        }
        return running;
    }

}
