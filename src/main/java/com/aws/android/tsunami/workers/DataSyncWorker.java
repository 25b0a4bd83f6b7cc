/*
 * Fans one sync request out to five syncs in WorkerManager: location, station, live, forecast and
 * alerts, in that order. Each call receives the same input Data unchanged, so any widget or
 * location id in it applies to all five.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.log.LogImpl;

/**
 * Single Data worker to start multiple data worker to get pulse data.
 */
public class DataSyncWorker extends BaseWorker {

    public static final String TAG = "DataSyncWorker";

    public DataSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            final Data data = getInputData();
            if (data != null) {
                processInputData(data);
            }
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        // Success is reported even when a sync call throws; an exception from one call skips the
        // calls after it.
        return Result.success();
    }


    @Override
    public void processInputData(Data data) {

        final WorkerManager workerManager = WorkerManager.getInstance(mContext);
        workerManager.syncPulseLocationData(data);
        workerManager.syncPulseStationData(data);
        workerManager.syncLiveData(data);
        workerManager.syncForecastData(data);
        workerManager.syncAlertsData(data);
    }
}
