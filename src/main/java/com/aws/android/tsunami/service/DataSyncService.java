/*
 * Foreground service that refreshes data for every placed widget of five widget classes. Each
 * start creates the notification channel, promotes the service to the foreground with a
 * notification that opens MainActivity, then asks AppWidgetManager for the ids of each class and
 * calls DataManager.loadData for each id. When at least one widget is found, it stores
 * key_last_sync_time in ConfigManager, which DataServiceManager reads to throttle restarts, and
 * stops itself two minutes later; otherwise it stops at once.
 */
package com.aws.android.tsunami.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.activity.MainActivity;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.widget.OneByOneWidget;
import com.aws.android.tsunami.widget.ThreeByOneWidget;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.TwoByOneWidget;
import com.aws.android.tsunami.widget.TwoByTwoWidget;

public class DataSyncService extends Service {
    private static final String TAG = DataSyncService.class.getSimpleName();
    private static final String NOTIFICATION_CHANNEL_NAME = "WB_WIDGET";
    private static final String NOTIFICATION_CHANNEL_ID = "wb_widget_nofification_channel";
    private static final String NOTIFICATION_CONTENT_TEXT = "WeatherBug Widget Refreshing Data";
    private static final int REQUEST_CODE_LAUNCH_APP = 1234;
    /**
     * A fixed id, so repeated starts replace the same foreground notification instead of adding
     * new ones.
     */
    private static final int NOTIFICATION_ID = 777;

    /**
     * 120,000 ms = 2 minutes, the delay between a successful pass and stopSelf.
     */
    private long RUN_TIME_MILLIS = 120000; // two minutes

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service, which
     * is the main thread, so the delayed stopSelf runs there.
     */
    private Handler handler = new Handler();

    /**
     * Returning null rejects binding; the service is only used through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters: on API 26+ the channel must exist before startForeground, and the platform
     * expects startForeground soon after the service is started with startForegroundService, so it
     * comes before the widget loads.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogImpl.getLog().debug(TAG + " onStartCommand startId: " + startId);
        createNotificationChannel();
        startForeground(NOTIFICATION_ID, getNotification());
        // Each start runs a full pass and schedules its own delayed stop; stopSelf() takes no
        // startId, so the earliest timer stops the service even if a later start is still within
        // its two minutes.
        syncAllWidgets(getApplicationContext(), startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification getNotification() {
        // Reusing request code 1234 with FLAG_UPDATE_CURRENT updates one PendingIntent instead of
        // creating a new one on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_LAUNCH_APP, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.wb_logo_small)
                .setContentText(NOTIFICATION_CONTENT_TEXT)
                .setContentIntent(pendingIntent);

        return builder.build();
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26 on; on older versions the builder ignores the channel
        // id. Creating an existing channel again does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * The five blocks that follow are identical except for the widget class, and they run in this
     * order; supporting another widget class means adding another such block. Every loadData call
     * passes an empty string as its second argument.
     */
    private void syncAllWidgets(Context context, final int startId) {
        // Counts as a success once any widget has been found to load data for
        boolean isSuccess = false;
        try {
            Log.i(TAG, TAG + "syncAllWidgets: ");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            ComponentName componentName = new ComponentName(context, Tsunami4x3ClockWidget.class);
            int[] clockIds = appWidgetManager.getAppWidgetIds(componentName);
            // A null or empty id array skips the class. isSuccess is set before the loop, so if
            // loadData throws on the first id, the pass still counts as a success once the catch
            // below runs.
            if (clockIds != null && clockIds.length > 0) {
                isSuccess = true;
                Log.i(TAG, TAG + "syncAllWidgets:Tsunami4x3ClockWidget size: " + clockIds.length);
                for (int i = 0; i < clockIds.length; i++) {
                    Log.i(TAG, TAG + "syncAllWidgets:Tsunami4x3ClockWidget ID " + clockIds[i]);
                    DataManager.getInstance(context).loadData(clockIds[i], "");
                }
            }

            componentName = new ComponentName(context, OneByOneWidget.class);
            int[] oneByOneIds = appWidgetManager.getAppWidgetIds(componentName);
            if (oneByOneIds != null && oneByOneIds.length > 0) {
                isSuccess = true;
                Log.i(TAG, TAG + "syncAllWidgets:OneByOneWidget size: " + oneByOneIds.length);
                for (int i = 0; i < oneByOneIds.length; i++) {
                    Log.i(TAG, TAG + "syncAllWidgets:OneByOneWidget ID " + oneByOneIds[i]);
                    DataManager.getInstance(context).loadData(oneByOneIds[i], "");
                }
            }

            componentName = new ComponentName(context, TwoByOneWidget.class);
            int[] twoByOneIds = appWidgetManager.getAppWidgetIds(componentName);
            if (twoByOneIds != null && twoByOneIds.length > 0) {
                isSuccess = true;
                Log.i(TAG, TAG + "syncAllWidgets:TwoByOneWidget size: " + twoByOneIds.length);
                for (int i = 0; i < twoByOneIds.length; i++) {
                    Log.i(TAG, TAG + "syncAllWidgets:TwoByOneWidget ID " + twoByOneIds[i]);
                    DataManager.getInstance(context).loadData(twoByOneIds[i], "");
                }
            }

            componentName = new ComponentName(context, TwoByTwoWidget.class);
            int[] twoByTwoIds = appWidgetManager.getAppWidgetIds(componentName);
            if (twoByTwoIds != null && twoByTwoIds.length > 0) {
                isSuccess = true;
                Log.i(TAG, TAG + "syncAllWidgets:TwoByTwoWidget size: " + twoByTwoIds.length);
                for (int i = 0; i < twoByTwoIds.length; i++) {
                    Log.i(TAG, TAG + "syncAllWidgets:TwoByTwoWidget ID " + twoByTwoIds[i]);
                    DataManager.getInstance(context).loadData(twoByTwoIds[i], "");
                }
            }

            componentName = new ComponentName(context, ThreeByOneWidget.class);
            int[] threeByOneIds = appWidgetManager.getAppWidgetIds(componentName);
            if (threeByOneIds != null && threeByOneIds.length > 0) {
                isSuccess = true;
                Log.i(TAG, TAG + "syncAllWidgets:ThreeByOneWidget size: " + threeByOneIds.length);
                for (int i = 0; i < threeByOneIds.length; i++) {
                    Log.i(TAG, TAG + "syncAllWidgets:ThreeByOneWidget ID " + threeByOneIds[i]);
                    DataManager.getInstance(context).loadData(threeByOneIds[i], "");
                }
            }
        } catch (Exception e) {
            // Any exception abandons the remaining widget classes, but isSuccess keeps whatever
            // the earlier blocks set.
            Log.i(TAG, TAG + "syncAllWidgets: Exception " + e.getMessage());
        }

        // Example: two clock widgets and no others give isSuccess true, write the current time,
        // and stop after 120,000 ms; with no widgets at all, the service stops immediately and the
        // stored time stays old, so DataServiceManager treats the next call as expired.
        if (isSuccess) {
            ConfigManager configManager = ConfigManager.getInstance(context);
            configManager.putLong("key_last_sync_time", System.currentTimeMillis());

            handler.postDelayed(() -> {
                // startId is captured only for this log line; stopSelf() below ignores it.
                LogImpl.getLog().debug(TAG + " stopSelf startId " + startId);
                stopSelf();
            }, RUN_TIME_MILLIS);
        } else {
            stopSelf();
        }
    }
}
