/*
 * Loads every stored widget from the database and, for each one, queues a full sync through
 * WorkerManager. Each sync carries the widget's location id, saved coordinates and app widget id.
 * doWork starts the query and then blocks on syncLatch while the query runs on the io scheduler.
 * Results are delivered on the main thread, and doFinally releases the latch after onSuccess or
 * onError. compositeDisposable must exist before processInputData runs, because syncAllWidgets
 * adds its subscription to it.
 */
package com.aws.android.tsunami.workers;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SyncAllWidgetsWorker extends BaseWorker {
    public static final String TAG = "SyncAllWidgetsWorker";
    /**
     * Holds the widget query subscription; doWork creates a new one on each call.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Has a count of one and is released once by doFinally, which is what lets doWork return after
     * the query result has been handled.
     */
    private final CountDownLatch syncLatch = new CountDownLatch(1);

    public SyncAllWidgetsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            LogImpl.getLog().debug(TAG + " doWork()");
            compositeDisposable = new CompositeDisposable();
            processInputData(getInputData());
            // await has no timeout, so doWork waits until doFinally counts down. An interrupt
            // throws InterruptedException, which the catch below logs.
            syncLatch.await();
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " doWork() " + e.getMessage());
        }
        // Returns once the widget list has been handled and each widget's sync requested.
        return Result.success();
    }

    @Override
    protected void processInputData(Data inputData) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        syncAllWidgets(mContext, inputData);
    }

    private void syncData(Context context, Data data) {
        WorkerManager.getInstance(context).syncAll(data);
    }

    private void syncAllWidgets(Context context, Data data) {
        // doFinally is placed after observeOn, so it runs on the main thread after the observer's
        // onSuccess or onError has finished.
        DisposableSingleObserver<List<Widget>> disposableSingleObserver = DatabaseManager.getInstance(context).getAllWidgets()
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
                    public void onSuccess(List<Widget> widgets) {
                        LogImpl.getLog().debug(TAG + " syncAllWidgets onSuccess ");
                        // A null or empty list is only logged, and doFinally still releases the
                        // latch.
                        if (widgets != null && widgets.size() > 0) {
                            for (Widget widget : widgets) {
                                LogImpl.getLog().debug(TAG + " syncAllWidgets Widget Id " + widget.getWidgetId());
                                LogImpl.getLog().debug(TAG + " syncAllWidgets Location Id " + widget.getLocationId());

                                PreferencesManager preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widget.getWidgetId()));
                                // These are the same string-stored coordinates each widget's own
                                // workers read; missing values give 0.0.
                                double lat = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
                                double lon = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));

                                LogImpl.getLog().debug(TAG + " syncAllWidgets Lat: " + lat + " Lon: " + lon);
                                Data.Builder builder = new Data.Builder();
                                // AppWidgetManager.EXTRA_APPWIDGET_ID is "appWidgetId", the key
                                // PulseStationDataWorker reads with getInt.
                                builder.putString("lid", widget.locationId);
                                builder.putDouble("lat", lat);
                                builder.putDouble("long", lon);
                                builder.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.getWidgetId());

                                Data widgetData = builder.build();
                                // One sync request is made per widget; for example, three stored
                                // widgets give three syncAll calls, each with its own input.
                                syncData(context, widgetData);
                            }
                        } else {
                            LogImpl.getLog().debug(TAG + " No Widgets found ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After an error no widget is synced, and doFinally still lets doWork
                        // return.
                        LogImpl.getLog().debug(TAG + "syncAllWidgets " + e.getMessage());
                    }
                });
        // Adding the subscription to compositeDisposable lets it be disposed together with
        // anything else held there.
        compositeDisposable.add(disposableSingleObserver);
    }
}
