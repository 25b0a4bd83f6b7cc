/*
 * Builds WorkManager requests for the app's workers from a WidgetWorker value, through one lazily
 * created shared instance. One-time requests take an initial delay in milliseconds and map to the
 * one-time worker classes. Periodic requests take an interval with its unit, map to the periodic
 * worker classes, and start after a fixed five-minute delay. Both kinds get exponential backoff
 * from 10 seconds, a connected-network constraint when none is given, and optional input data and
 * tag.
 */
package com.aws.android.tsunami.workers;

import android.text.TextUtils;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import java.util.concurrent.TimeUnit;

public class WorkRequestFactory {
    private static long MIN_FLEX_INTERVAL = 10L;
    private static final String TAG = "WorkRequestFactory";
    private static WorkRequestFactory workRequestFactory;


    /**
     * Being synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized WorkRequestFactory getInstance() {
        if (workRequestFactory == null) {
            workRequestFactory = new WorkRequestFactory();
        }
        return workRequestFactory;
    }

    private WorkRequestFactory() {
    }

    /* OneTimeWorkRequest */
    public OneTimeWorkRequest getOneTimeWorkRequest(WidgetWorker workerName, Constraints constraints,
                                                    Data data, int time, String tag) {
        // workerName must be one of the one-time values handled in the switch. For any other value
        // the builder is null, and the next line throws NullPointerException.
        OneTimeWorkRequest.Builder builder = getOneTimeWorkRequestBuilder(workerName);
        // time is in milliseconds; for example, 2000 means the work starts no sooner than two
        // seconds after it is enqueued.
        builder.setInitialDelay(time, TimeUnit.MILLISECONDS);
        // When a retry is requested, WorkManager waits 10 s and then doubles the wait each time
        // (20 s, 40 s, and so on) up to its maximum.
        builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS);
        if (constraints != null) {
            builder.setConstraints(constraints);
        } else {
            // When the caller passes null, the request runs only while a network of any type is
            // connected.
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            builder.setConstraints(constraints);
        }
        if (data != null) {
            builder.setInputData(data);
        }
        // A null or empty tag adds no tag.
        if (!TextUtils.isEmpty(tag)) {
            builder.addTag(tag);
        }
        return builder.build();
    }

    private OneTimeWorkRequest.Builder getOneTimeWorkRequestBuilder(WidgetWorker workerName) {
        OneTimeWorkRequest.Builder builder = null;
        // Switching on a null workerName throws NullPointerException. Any value not listed,
        // including the periodic ones, leaves builder null.
        switch (workerName) {
            case LOCAL_CONFIG_WORKER:
                builder = new OneTimeWorkRequest.Builder(LocalConfigWorker.class);
                break;
            case EM_REGISTRATION_WORKER:
                builder = new OneTimeWorkRequest.Builder(EMRegistrationWorker.class);
                break;
            case PULSE_LOCATION_WORKER:
                builder = new OneTimeWorkRequest.Builder(PulseLocationWorker.class);
                break;
            case PULSE_LIVE_DATA_WORKER:
                builder = new OneTimeWorkRequest.Builder(PulseLiveDataWorker.class);
                break;
            case PULSE_DAILY_FORECAST_WORKER:
                builder = new OneTimeWorkRequest.Builder(PulseDailyForecastWorker.class);
                break;
            case PULSE_STATION_DATA_WORKER:
                builder = new OneTimeWorkRequest.Builder(PulseStationDataWorker.class);
                break;
            case ALERTS_DATA_WORKER:
                builder = new OneTimeWorkRequest.Builder(AlertsDataWorker.class);
                break;
            case DATA_SYNC_WORKER:
                builder = new OneTimeWorkRequest.Builder(DataSyncWorker.class);
                break;
            case LOCATION_UPDATE_WORKER:
                builder = new OneTimeWorkRequest.Builder(LocationUpdateWorker.class);
                break;
            case CLOG_EVENTS_WORKER:
                builder = new OneTimeWorkRequest.Builder(ClogEventsWorker.class);
                break;
            case SYNC_ALL_WIDGETS_WORKER:
                builder = new OneTimeWorkRequest.Builder(SyncAllWidgetsWorker.class);
                break;
        }
        return builder;
    }

    /* PeriodicWorkRequest*/
    public PeriodicWorkRequest getPeriodicWorkRequest(WidgetWorker workerName, Constraints constraints,
                                                      Data data, int time, TimeUnit timeUnit, String tag) {
        // workerName must be SERVER_CONFIG_WORKER, PERIODIC_WORKER or CLIENT_LOGGING_WORKER,
        // otherwise the builder is null. time with timeUnit is the repeat interval; for example, 1
        // and HOURS repeats hourly.
        PeriodicWorkRequest.Builder builder = getPeriodicWorkRequestBuilder(workerName, time, timeUnit);
        builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000, TimeUnit.MILLISECONDS);
        // The first run waits a fixed five minutes whatever interval was asked for.
        builder.setInitialDelay(5, TimeUnit.MINUTES);
        if (constraints != null) {
            builder.setConstraints(constraints);
        } else {
            // This default is the same as the one-time case: a connected network of any type.
            constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            builder.setConstraints(constraints);
        }
        if (data != null) {
            builder.setInputData(data);
        }
        if (!TextUtils.isEmpty(tag)) {
            builder.addTag(tag);
        }
        return builder.build();
    }

    private PeriodicWorkRequest.Builder getPeriodicWorkRequestBuilder(WidgetWorker workerName, int time, TimeUnit timeUnit) {
        PeriodicWorkRequest.Builder builder = null;
        switch (workerName) {
            case SERVER_CONFIG_WORKER:
                // WorkManager raises any interval below its 15-minute minimum to that minimum, so
                // 5 and MINUTES still repeats every 15 minutes.
                builder = new PeriodicWorkRequest.Builder(ServerConfigWorker.class, time, timeUnit);
                break;
            case PERIODIC_WORKER:
                builder = new PeriodicWorkRequest.Builder(PeriodicWorker.class, time, timeUnit);
                break;
            case CLIENT_LOGGING_WORKER:
                builder = new PeriodicWorkRequest.Builder(ClientLoggingWorker.class, time, timeUnit);
                break;
        }
        return builder;
    }
}
