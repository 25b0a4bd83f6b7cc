/*
 * Loads the configuration bundled as a raw resource and hands its text to
 * ConfigManager.saveConfigData. doWork ignores the worker's input and reports success whatever
 * happens, so a failed load is only logged.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class LocalConfigWorker extends BaseWorker {
    public static final String TAG = "LocalConfigWorker";

    public LocalConfigWorker(@NonNull Context context, @NonNull WorkerParameters params) {

        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            // Null is passed because processInputData reads nothing from its argument.
            processInputData(null);
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }

    @Override
    protected void processInputData(Data inputData) {
        // The resource is read synchronously before saving. If the read fails, the initial
        // configData value is what gets saved.
        ConfigManager.getInstance(mContext).saveConfigData(getLocalConfigFile());
    }

    /**
     * Reads the bundled config file resource into a string
     *
     * @return String
     */
    private String getLocalConfigFile() {
        LogImpl.getLog().debug(TAG + " getLocalConfigFile() ");
        String configData = "";
        Writer writer = new StringWriter();
        // Reads in chunks of up to 1024 chars. read returns how many chars it filled, so only the
        // first n chars of each chunk are written.
        char[] buffer = new char[1024];
        final Resources resources = mContext.getResources();
        final InputStream inputStream = resources.openRawResource(R.raw.config_file);
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            // Assigned only after the whole stream is consumed, so a failure mid-read leaves
            // configData at its initial value rather than a partial file.
            configData = writer.toString();
            LogImpl.getLog().debug(TAG + " getLocalConfigFile() local json: " + configData);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " getLocalConfigFile() " + e.getMessage());
        } finally {
            try {
                // Runs on success and failure alike, so the resource stream is released either
                // way. A close failure is only logged.
                inputStream.close();
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " getLocalConfigFile() " + e.getMessage());
            }
        }
        return configData;
    }

}
