/*
 * Decides whether to start DataSyncService as a foreground service. It first checks whether that
 * service is already running in this process, then starts it only when the caller forces a refresh
 * or more than two hours have passed since the last sync. The last-sync time is read from
 * ConfigManager under key_last_sync_time, the same key DataSyncService writes after a pass that
 * found widgets.
 */
package com.aws.android.tsunami.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;

public class DataServiceManager {
    private static final String TAG = DataServiceManager.class.getSimpleName();
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, computed in int (well under the int limit) and then
     * widened to long.
     */
    private final long SERVICE_REFRESH_INTERVAL = 2 * 60 * 60 * 1000; // 2 hr

    /**
     * Returns a new object on every call; sharing is harmless because the only fields are
     * constants.
     */
    public static DataServiceManager getInstance() {
        return new DataServiceManager();
    }

    /**
     * A service only counts as running when both the class name and the pid match this process; a
     * null ActivityManager or any exception yields false, which lets the caller go on to start the
     * service.
     */
    private boolean isDataServiceRunning(Context context, Class<?> serviceClass) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    if (Process.myPid() == service.pid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " isDataServiceRunning Exception " + e.getMessage());
        }
        return false;
    }

    public void startForegroundService(Context context, boolean forceRefresh) {
        LogImpl.getLog().debug(TAG + " startForegroundService forceRefresh " + forceRefresh);
        if (!isDataServiceRunning(context, DataSyncService.class)) {
            // Short-circuit evaluation means a forced refresh never reads the stored time.
            if (forceRefresh || isServiceRefreshTimeExpired(context)) {
                Intent serviceIntent = new Intent(context, DataSyncService.class);
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                LogImpl.getLog().debug(TAG + " DataSyncService Refresh Time Not Yet Expired");
            }
        } else {
            LogImpl.getLog().debug(TAG + " DataSyncService is already running.");
        }
    }

    private boolean isServiceRefreshTimeExpired(Context context) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        // The default of 0 makes a missing key count as expired, since now minus 0 far exceeds
        // 7,200,000.
        long lastSyncTime = configManager.getLong("key_last_sync_time", 0);
        long currentTime = System.currentTimeMillis();
        // Strictly greater: a last sync at 1,000,000 with now at 8,200,000 gives exactly
        // 7,200,000, which is not expired until one more millisecond passes; a clock set backwards
        // gives a negative difference and so no refresh.
        return (currentTime - lastSyncTime) > SERVICE_REFRESH_INTERVAL;
    }
}
