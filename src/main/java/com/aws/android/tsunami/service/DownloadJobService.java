/*
 * JobScheduler job that loads data for a single widget. scheduleJob puts the widget id in the job
 * extras and asks for the job to run between 100 ms and 1 s later on any network. onStartJob reads
 * the id back, calls DataManager.loadData, and reports the job finished two minutes later.
 */
package com.aws.android.tsunami.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;

public class DownloadJobService extends JobService {
    private static final String TAG = DownloadJobService.class.getSimpleName();
    /**
     * A fixed job id, so scheduling again replaces a pending job with the same id; if two widgets
     * are scheduled in quick succession, only the latest id is kept.
     */
    private static final int WIDGET_DATA_SERVICE_CODE = 888;
    private long RUN_TIME_MILLIS = 120000;
    private Handler handler = new Handler();

    public static void scheduleJob(Context context, int appWidgetId) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("appWidgetId", appWidgetId);
        ComponentName componentName = new ComponentName(context, DownloadJobService.class);

        // The override deadline of 1000 ms lets the job run by then even when the network
        // constraint is not met.
        JobInfo jobInfo = new JobInfo.Builder(WIDGET_DATA_SERVICE_CODE, componentName)
                .setExtras(bundle)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(100)
                .setOverrideDeadline(1000)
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
                // getInt returns 0 when the key is absent.
                int appWidgetId  = bundle.getInt("appWidgetId");
                Log.i(TAG, TAG + " onStartJob: appWidgetId " + appWidgetId);

                DataManager.getInstance(getApplicationContext())
                        .loadData(appWidgetId, "");

                // Passing false to jobFinished asks for no reschedule; the two-minute delay keeps
                // the job's wakelock held after loadData is called.
                handler.postDelayed(() -> jobFinished(params, false), RUN_TIME_MILLIS);
            }
        }
        // Returning true tells JobScheduler the work goes on until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, TAG + " onStopJob");
        // Returning false means a job stopped early is not retried.
        return false;
    }
}
