/*
 * Starts the data foreground service and then the periodic worker whenever a broadcast arrives;
 * the action is only logged, never checked. Each start runs in its own try block, so if the first
 * fails the second still runs. Failures are only written as debug messages, which are discarded
 * unless the log level is DEBUG.
 */
package com.aws.android.tsunami.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.service.DataServiceManager;
import com.aws.android.tsunami.workers.WorkerManager;

/**
 * Broadcast receiver class to receive device boot intent
 *
 */
public class DeviceBootReceiver extends BroadcastReceiver {

    private static final String TAG = DeviceBootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogImpl.getLog().debug(TAG + " onReceive Action " + action);
        startDataSyncService(context);
        startPeriodicWorker(context);
    }

    private void startDataSyncService(Context context) {
        try {
            DataServiceManager.getInstance().startForegroundService(context, true);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " startDataSyncService Exception " + e.getMessage());
        }
    }

    public void startPeriodicWorker(Context context) {
        try {
            // Uses the application context and passes null to startPeriodicWorker.
            WorkerManager.getInstance(context.getApplicationContext()).startPeriodicWorker(null);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " startPeriodicWorker Exception " + e.getMessage());
        }
    }
}
