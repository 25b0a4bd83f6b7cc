/*
 * JobScheduler job that refreshes one widget with no network constraint. scheduleJob stores the
 * widget id in the job extras and asks for the job to run 5 to 10 seconds later. onStartJob reads
 * the id, has WidgetManager load its data and then send a broadcast for it, and finishes before
 * returning.
 */
package com.aws.android.tsunami.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import com.aws.android.tsunami.widget.WidgetManager;

public class RefreshWidgetJobService extends JobService {
    private static final String TAG = RefreshWidgetJobService.class.getSimpleName();
    /**
     * A different id from DownloadJobService's 888, so the two jobs never replace each other,
     * while a second scheduling of this job replaces a pending one.
     */
    private static final int REFRESH_WIDGET_SERVICE_CODE = 999;

    public static void scheduleJob(Context context, int appWidgetId) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("appWidgetId", appWidgetId);
        ComponentName componentName = new ComponentName(context, RefreshWidgetJobService.class);

        JobInfo jobInfo = new JobInfo.Builder(REFRESH_WIDGET_SERVICE_CODE, componentName)
                .setExtras(bundle)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setMinimumLatency(5000)
                .setOverrideDeadline(10000)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, TAG + " onStartJob ");
        if (params != null) {
            PersistableBundle bundle = params.getExtras();
            if (bundle != null) {
                // Defaults to 0 if the extras lack the key.
                int appWidgetId  = bundle.getInt("appWidgetId");
                Log.i(TAG, TAG + " onStartJob: appWidgetId " + appWidgetId);
                WidgetManager widgetManager = WidgetManager.getInstance(getApplicationContext());
                // Both calls run synchronously on the main thread, where onStartJob is invoked:
                // loadData first, then sendBroadcast.
                widgetManager.loadData(appWidgetId);
                widgetManager.sendBroadcast(appWidgetId);
            }
        }
        // Returning false marks the work as already done, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means an interrupted job is not rescheduled.
        return false;
    }
}
