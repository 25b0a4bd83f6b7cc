/*
 * Downloads the server configuration when a network is available and passes the raw body to
 * ConfigManager.saveConfigData. The URL comes from a string entry in the application bundle.
 * Errors are logged, and the worker reports success either way.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.aws.android.tsunami.utils.DeviceUtils;

public class ServerConfigWorker extends BaseWorker {
    public static final String TAG = "ServerConfigWorker";

    public ServerConfigWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            // This worker reads no input, and its processInputData only starts the download, so
            // null is passed.
            processInputData(null);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " doWork() " + e.getMessage());
        }
        return Result.success();
    }

    @Override
    protected void processInputData(Data inputData) {
        downloadServerConfigFile();
    }

    private void downloadServerConfigFile() {
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            String url = getConfigURL();
            LogImpl.getLog().debug(TAG + " downloadServerConfigFile() " + url);
            try {
                // The body is saved with no checks here. An exception from the request skips
                // saveConfigData, so nothing new is stored.
                String response = Http.getAsStringOKHTTP(url, null);
                LogImpl.getLog().debug(TAG + " downloadServerConfigFile() response: " + response);
                ConfigManager.getInstance(mContext).saveConfigData(response);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " downloadServerConfigFile() Exception " + e.getMessage());
            }
        }
    }

    /**
     * Returns the config URL from the application bundle, or an empty string if there is no bundle.
     */
    private String getConfigURL() {
        // If the bundle exists but lacks the entry, Bundle.getString returns null rather than this
        // empty default.
        String configURL = "";
        Bundle bundle = DeviceUtils.getApplicationBundle(getApplicationContext());
        if (bundle != null) {
            configURL = bundle.getString("WeatherBugConfig");
        }
        return configURL;
    }
}
