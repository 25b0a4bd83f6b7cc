/*
 * Runs a refresh pass over every stored widget. For each widget it asks WidgetManager to broadcast
 * an update and queues a data sync built from that widget's saved coordinates. doWork starts an
 * asynchronous query for all widgets and waits on a one-count latch, which a doFinally action
 * releases after the success or error callback has run. If no widgets exist or the query fails,
 * all work is cancelled through WorkerManager.cancelAll. When any widget is flagged isFML and the
 * config flag allows it, location updates are restarted.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.location.LocationManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.widget.WidgetManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class PeriodicWorker extends BaseWorker {

    public static final String TAG = "PeriodicWorker";
    /**
     * Holds the widget-query subscription; it is recreated on each doWork call.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Created with the worker instance and counted down once by doFinally, so the await in doWork
     * ends once the query completes.
     */
    private final CountDownLatch syncLatch = new CountDownLatch(1);
    /**
     * Starts false and only ever flips to true, once any widget in the list has isFML set.
     */
    private boolean isFMLWidgetEnabled = false;

    public PeriodicWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        try {
            Log.i(TAG, TAG + " doWork()");
            compositeDisposable = new CompositeDisposable();
            Data inputData = getInputData();
            processInputData(inputData);
            // Blocks this worker thread until the query callbacks, delivered on the main thread,
            // have finished.
            syncLatch.await();
        } catch (Exception ex) {
            Log.i(TAG, TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }

    @Override
    public void processInputData(Data inputData) {
        Log.i(TAG, TAG + " processInputData()");
        syncAllWidgets(mContext);
    }

    /**
     * Passes one widget's Data to WorkerManager.syncAll.
     */
    private void syncData(Context context, Data inputData) {
        WorkerManager.getInstance(context).syncAll(inputData);
    }

    private void syncAllWidgets(final Context context) {

        DisposableSingleObserver disposableSingleObserver = DatabaseManager.getInstance(context)
                .getAllWidgets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        syncLatch.countDown();
                    }
                })
                .subscribeWith(new DisposableSingleObserver<List<Widget>>() {
                    @Override
                    public void onSuccess(List<Widget> appWidgetList) {
                        Log.i(TAG, TAG + " syncAllWidgets onSuccess ");
                        if (appWidgetList != null && appWidgetList.size() > 0) {

                            for (Widget widget : appWidgetList) {
                                Log.i(TAG, TAG + " syncAllWidgets Widget Id " + widget.getWidgetId());
                                Log.i(TAG, TAG + " syncAllWidgets Location Id " + widget.getLocationId());
                                // Once true it stays true, so one FML widget anywhere in the list
                                // is enough and later widgets cannot reset it.
                                if (!isFMLWidgetEnabled) {
                                    isFMLWidgetEnabled = widget.isFML;
                                }

                                // This per-widget try keeps one failing widget from stopping the
                                // rest of the loop, for example when its stored latitude cannot be
                                // parsed.
                                try {
                                    WidgetManager.getInstance(mContext)
                                            .sendBroadcast(widget.getWidgetId());



                                    PreferencesManager preferencesManager = PreferencesManager.getInstance(context, String.valueOf(widget.getWidgetId()));
                                    Data.Builder builder = new Data.Builder();
                                    builder.putString("lid", widget.locationId);
                                    // Coordinates come from the widget's own preferences, under
                                    // the same keys LocationUpdateWorker writes. A missing key
                                    // falls back to the string form of 0.0 and parses to 0.0.
                                    builder.putDouble("lat", Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0))));
                                    builder.putDouble("long", Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0))));
                                    builder.putInt("appWidgetId", widget.getWidgetId());
                                    Data data = builder.build();
                                    syncData(context, data);
                                } catch (Exception e) {
                                    Log.i(TAG, TAG + " syncAllWidgets  onSuccess Exception " + e.getMessage());
                                }
                            }

                            // Checked after the loop, so location updates are restarted at most
                            // once per run.
                            if (isFMLWidgetEnabled) {
                                requestLocationUpdates(mContext);
                            }

                        } else {
                            // With no widgets there is nothing to refresh, so all scheduled work
                            // is cancelled.
                            Log.i(TAG, TAG + " No Widgets Added ");
                            WorkerManager.getInstance(context).cancelAll();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, TAG + "syncAllWidgets " + e.getMessage());
                        // A failed query also cancels all work, and doFinally then releases the
                        // latch.
                        WorkerManager.getInstance(context).cancelAll();
                    }
                });
        compositeDisposable.add(disposableSingleObserver);
    }

    /**
     * Only when the config flag key_fml_enabled is true, any current location request is removed
     * before a new one is made through the application context. Errors are logged, not thrown.
     */
    private void requestLocationUpdates(Context context) {
        try {
            if (ConfigManager.getInstance(context).getBoolean("key_fml_enabled", false)) {
                LocationManager locationManager = LocationManager.getInstance(context.getApplicationContext());
                locationManager.removeLocationUpdates();
                locationManager.requestLocationUpdates();
            }
        } catch (Exception e) {
            LogImpl.getLog()
                    .debug(TAG + " requestLocationUpdates " + e.getMessage());
        }
    }

    /**
     * Uses the same key_fml_enabled guard as requestLocationUpdates but only removes the request.
     * Errors are logged, not thrown.
     */
    private void removeLocationUpdates(Context context) {
        try {
            if (ConfigManager.getInstance(context).getBoolean("key_fml_enabled", false)) {
                LocationManager.getInstance(context.getApplicationContext()).removeLocationUpdates();
            }
        } catch (Exception e) {
            LogImpl.getLog()
                    .debug(TAG + " removeLocationUpdates " + e.getMessage());
        }
    }

}
