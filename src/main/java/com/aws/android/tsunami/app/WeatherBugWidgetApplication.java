/*
 * Runs once per process start. It hands itself to DataManager, configures logging, scans installed
 * apps for clock apps, loads the locally stored config and requests a fresh one, then checks
 * whether this is the first run of the installed version. First run is detected by comparing the
 * package version code with the one VersionManager stored. On a mismatch it saves the new version,
 * logs an install or upgrade event, and starts an AsyncTask that hands the bundled raw config text
 * to ConfigManager. Finally it registers a package add/remove receiver on devices below Oreo and
 * starts the periodic worker. The two static clock lists are filled together and stay
 * index-aligned.
 */
package com.aws.android.tsunami.app;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.api.DataManager;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.AppInstallEvent;
import com.aws.android.tsunami.clog.events.AppUpgradeEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.receivers.WidgetBroadcastReceiver;
import com.aws.android.tsunami.utils.DeviceUtils;
import com.aws.android.tsunami.workers.WorkerManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main application class. It manages first run and log analytics events.
 */
public class WeatherBugWidgetApplication extends Application {
    private static final String TAG = "WeatherBugWidgetApplication";

    /**
     * Package names of the detected clock apps. Index i here and in clockApps refers to the same
     * app.
     */
    public static ArrayList<String> mClockPackageList;

    /**
     * Display labels of the detected clock apps, or the package name when an app has no label.
     */
    private static List<String> clockApps;

    @Override
    public void onCreate() {
        super.onCreate();
        DataManager.getInstance().setApplication(this);
        initLog();
        LogImpl.getLog().debug(TAG + "onCreate");

        // Filled once at startup so getClockList can return the cached lists later without
        // scanning installed apps again.
        clockApps = WeatherBugWidgetApplication.getClockListArray(this, false);

        // Download server config
        downloadServerConfig();

        // isFirstRun saves the new version and logs the event as side effects, so calling it again
        // in the same launch would return false.
        if (isFirstRun(getApplicationContext())) {
            LogImpl.getLog().debug(TAG + " onCreate First run for this version ");
            // The bundled config is read and saved off the main thread, and only on the first run
            // of a version.
            new LoadConfig(getApplicationContext()).execute();
        } else {
            LogImpl.getLog().debug(TAG + " Not First run for this version");
        }

        registerReceiver();
        startPeriodicWorker();
    }

    /**
     * Example: stored code 0 (fresh install) against current code 42 is a first run; 42 is saved,
     * and the empty stored name leads to an AppInstallEvent.
     */
    private boolean isFirstRun(Context context) {
        boolean firstRun = false;
        VersionManager vm = VersionManager.getInstance();
        long currentVersionCode = vm.getCurrentVersionCode(context);
        long storedVersionCode = vm.getStoredVersionCode(context);
        String currentVersionName = vm.getCurrentVersionName(context);
        String storedVersionName = vm.getStoredVersionName(context);

        // Logs the four values only when debug logging is on; it has no other effect on the
        // decision.
        vm.printVersionDetails(context, currentVersionCode, storedVersionCode,
                currentVersionName,
                storedVersionName);

        // Check if the current version and saved preference are the same. If not then this is first run for this version.
        if (currentVersionCode == storedVersionCode) {
            // Codes match, so firstRun is still false and nothing is saved or logged.
            return firstRun;
        } else {
            firstRun = true;
            vm.saveVersionDetails(context, currentVersionName,
                    storedVersionName, currentVersionCode, storedVersionCode);

            // The stored name passed here is empty for a fresh install and the prior version name
            // for an upgrade, which picks the event type.
            logAppInstallEvent(storedVersionName);
            return firstRun;
        }
    }

    private void initLog() {
        // Set the log level from the metadata if defined, otherwise use the default.
        setDefaultLogLevel();
        LogImpl.setLogLabel("WBWIDGET");

        // File logging is switched on only after the level and label are set.
        LogImpl.getLog().enableFileLog(true);
    }

    /**
     * This method sets the log level passed in by the manifest metadata. If the metadata is not available
     * the default log level is used.
     */
    public void setDefaultLogLevel() {
        // Check to see if the default log level was provided as part of the application metadata
        Bundle metadata = DeviceUtils.getApplicationBundle(getApplicationContext());

        // Set the default log level to the metadata value if present
        int defaultLogLevel = 2;
        if (metadata != null) {
            defaultLogLevel = metadata.getInt("DefaultLogLevel", defaultLogLevel);
        }

        LogImpl.getLog().setLogLevel(defaultLogLevel);
    }

    /**
     * This method starts the periodic worker.
     */
    public void startPeriodicWorker() {
        try {
            // Start worker.
            WorkerManager mWorkerManager = WorkerManager
                    .getInstance(getApplicationContext());
            // Any exception from the worker setup is swallowed, so startup continues without the
            // periodic worker.
            mWorkerManager.startPeriodicWorker(null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns package names when packageName is true, otherwise labels, and returns null on any
     * exception. Each successful scan replaces both static lists.
     */
    public static List<String> getClockListArray(Context context, boolean packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            //get a list of installed apps.
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            // A null or empty app list leaves both static lists as they were, so their previous
            // contents are returned.
            if (packages != null && !packages.isEmpty()) {
                clockApps = new ArrayList<>();
                mClockPackageList = new ArrayList<>();
                for (int i = 0; i < packages.size(); i++) {
                    // Matches the case-sensitive substring "clock" in the class or package name,
                    // and keeps only apps with a launch intent; for example, a package named
                    // com.example.clock qualifies only if it can be launched.
                    if (((packages.get(i).className != null && packages.get(i).className.contains("clock"))
                            || (packages.get(i).packageName != null && packages.get(i).packageName.contains("clock")))
                            && context.getPackageManager().getLaunchIntentForPackage(packages.get(i).packageName) != null) {
                        String appName = (String) context.getPackageManager().getApplicationLabel(packages.get(i));
                        String packName = packages.get(i).packageName;

                        if (appName != null && !appName.isEmpty()) {
                            // Skips duplicate package names in both lists at once, which keeps the
                            // two lists aligned.
                            if (!mClockPackageList.contains(packName)) {
                                clockApps.add(appName);
                                mClockPackageList.add(packName);
                            }
                        } else {
                            // When the label is null or empty, the package name serves as the
                            // display name.
                            if (!mClockPackageList.contains(packName)) {
                                clockApps.add(packName);
                                mClockPackageList.add(packName);
                            }
                        }
                    }
                }
            }

            if (packageName) {
                return mClockPackageList;
            }
            return clockApps;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cached lists while clockApps is non-empty; otherwise it rescans, and any
     * exception yields null.
     */
    public static List<String> getClockList(Context context, boolean packageName) {
        try {
            if (!clockApps.isEmpty()) {
                if (packageName) {
                    return mClockPackageList;
                }
                return clockApps;
            }

            return getClockListArray(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method loads the local config file and requests a new one from the server.
     */
    private void downloadServerConfig() {
        WorkerManager workerManager = WorkerManager.getInstance(getApplicationContext());

        // Read local stored config file content and set it with in-memory object.
        workerManager.loadConfigFile();

        // Request for new config file download.
        workerManager.downloadConfigFile();
    }

    /**
     * This method registers a receiver for package added/removed broadcasts below Oreo (8.0).
     */
    private void registerReceiver() {
        try {
            // Registration applies only below API 26. The receiver is bound to the application
            // context and is not unregistered in this class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // versions below oreo
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                // Package broadcasts carry a package: data URI, so the filter needs this scheme to
                // match them.
                filter.addDataScheme("package");
                this.registerReceiver(new WidgetBroadcastReceiver(), filter);
            }
        } catch (Exception e) {
            LogImpl.getLog().info("registerReceiver:" + e.getMessage());
        }
    }

    /**
     * This method logs app installation/upgrade events.
     */
    private void logAppInstallEvent(String previousAppVersion) {
        if (LogImpl.getLog().isDebugEnabled()) {
            LogImpl.getLog().info("logAppInstallEvent previousAppVersion:" + previousAppVersion);
        }

        // An empty stored name means no version was ever saved, so this launch counts as a fresh
        // install rather than an upgrade.
        if (!TextUtils.isEmpty(previousAppVersion)) {
            AppUpgradeEvent appUpgradedEvent = new AppUpgradeEvent();
            // The timestamp is epoch milliseconds at the moment of logging.
            appUpgradedEvent.setTimestamp(Calendar.getInstance().getTimeInMillis());
            appUpgradedEvent.setPreviousAppVersion(previousAppVersion);

            ClientLoggingHelper.logEvent(getApplicationContext(), appUpgradedEvent);
        } else {
            //  send App 1stLaunch (when user opens app first time after installation)
            AppInstallEvent appInstalledOnDevice = new AppInstallEvent();
            appInstalledOnDevice.setTimestamp(Calendar.getInstance().getTimeInMillis());
            ClientLoggingHelper.logEvent(getApplicationContext(), appInstalledOnDevice);
        }
    }

    class LoadConfig extends AsyncTask<Void, Void, Void> {

        private Context context;

        public LoadConfig(Context context) {
            // Receives the application context from onCreate, which outlives the task.
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The saved text is the raw file content, or "" if
            // reading failed.
            ConfigManager.getInstance(context).saveConfigData(getLocalConfigFile());
            return null;
        }

        private String getLocalConfigFile() {
            LogImpl.getLog().debug(TAG + " getLocalConfigFile() ");
            String jsonData = "";
            android.content.res.Resources resources = context.getResources();
            // Opened outside the try, so the finally block below can close the stream whether or
            // not reading succeeds.
            InputStream inputStream = resources.openRawResource(R.raw.config_file);
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int n;
                // Copies the text in chunks of up to 1024 characters until read returns -1 at the
                // end of the resource.
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                jsonData = writer.toString();

                LogImpl.getLog().debug(TAG + " getLocalConfigFile() local json: " + jsonData);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " getLocalConfigFile() " + e.getMessage());
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogImpl.getLog().debug(TAG + " getLocalConfigFile() " + e.getMessage());
                }
            }
            return jsonData;
        }
    }
}
