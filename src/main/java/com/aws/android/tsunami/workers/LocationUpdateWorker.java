/*
 * Pushes a new device location to every widget flagged isFML and queues a data sync for each one.
 * doWork creates a fresh disposable set and a one-count latch. processInputData then starts an
 * asynchronous query for all widgets, and doWork blocks on the latch until the query's success or
 * error callback counts it down. The query runs on an io scheduler, and its result is delivered on
 * the Android main thread. For each FML widget, the coordinates are written into that widget's own
 * preferences and a Data bundle is passed to WorkerManager.syncAll.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LocationUpdateWorker extends BaseWorker {
    public static final String TAG = "LocationUpdateWorker";
    /**
     * Holds the widget-query subscription added in syncFMLWidgets.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Counted down once, by whichever callback of the widget query runs. doWork waits on it so the
     * worker does not finish before the widgets are handled.
     */
    private CountDownLatch widgetsLatch;

    public LocationUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {

        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        try {
            LogImpl.getLog().debug(TAG + " doWork()");
            compositeDisposable = new CompositeDisposable();
            // Must exist before processInputData subscribes, because the query callbacks count
            // this latch down.
            widgetsLatch = new CountDownLatch(1);
            Data inputData = getInputData();
            // With no input data nothing is queried and the latch is not awaited, so doWork
            // returns at once.
            if (inputData != null) {
                processInputData(inputData);
                widgetsLatch.await();
            }
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        // Returns after the widget query has been handled and the syncs have been requested.
        return Result.success();
    }

    @Override
    protected void processInputData(Data inputData) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        syncFMLWidgets(mContext, inputData);
    }

    /**
     * Hands one widget's Data to WorkerManager.syncAll. It is called once per FML widget.
     */
    private void syncData(Context context, Data inputData) {
        WorkerManager.getInstance(context).syncAll(inputData);
    }

    /**
     * Sync Widgets with new lat and long
     */
    private void syncFMLWidgets(final Context context, final Data inputData) {

        DisposableSingleObserver disposableSingleObserver = DatabaseManager.getInstance(context)
                .getAllWidgets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Widget>>() {
                    @Override
                    public void onSuccess(List<Widget> appWidgetList) {
                        LogImpl.getLog()
                                .debug(TAG + " syncFMLWidgets onSuccess ");
                        try {
                            // A null or empty list is only logged; the latch is still counted down
                            // below.
                            if (appWidgetList != null && appWidgetList.size() > 0) {
                                ConfigManager configManager = ConfigManager.getInstance(context);
                                // The value saved in config under key_fml_location_lat is
                                // requested first. The input lat, turned into a string, is the
                                // default passed to getString; an input lat of 12.5 gives the
                                // default "12.5".
                                String latitude = configManager.getString("key_fml_location_lat", String.valueOf(inputData.getDouble("lat", 0.0)));
                                String longitude = configManager.getString("key_fml_location_long", String.valueOf(inputData.getDouble("long", 0.0)));
                                LogImpl.getLog()
                                        .debug(TAG + " syncFMLWidgets lat " + latitude + " lon " + longitude);
                                // Both coordinate strings are looked up once and reused for every
                                // widget in the list.
                                for (Widget widget : appWidgetList) {
                                    LogImpl.getLog()
                                            .debug(TAG + " syncFMLWidgets Widget Id" + widget.getWidgetId());
                                    LogImpl.getLog()
                                            .debug(TAG + " syncFMLWidgets Location Id" + widget.getLocationId());
                                    if (widget.isFML()) {
                                        // Each widget has its own preferences keyed by its widget
                                        // id, so the stored location is per widget.
                                        PreferencesManager preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widget.getWidgetId()));
                                        preferencesManager.putString("key_location_lat", latitude);
                                        preferencesManager.putString("key_location_long", longitude);
                                        Data.Builder builder = new Data.Builder();
                                        builder.putString("lid", widget.locationId);
                                        // The Data carries the raw input coordinates, while the
                                        // strings chosen above go only into the widget's
                                        // preferences.
                                        builder.putDouble("lat", inputData.getDouble("lat", 0.0));
                                        builder.putDouble("long", inputData.getDouble("long", 0.0));
                                        builder.putInt("appWidgetId", widget.getWidgetId());
                                        Data data = builder.build();
                                        syncData(context, data);
                                    }
                                }
                            } else {
                                LogImpl.getLog()
                                        .debug(TAG + " No Widgets for FML ");
                            }
                        }catch (Exception e){
                            LogImpl.getLog()
                                    .debug(TAG + " syncFMLWidgets Exception " + e.getMessage());
                        }
                        // Releases the await in doWork; without this call doWork would stay
                        // blocked.
                        widgetsLatch.countDown();

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog()
                                .debug(TAG + "syncFMLWidgets " + e.getMessage());
                        // The error path also counts down so doWork is not left waiting.
                        widgetsLatch.countDown();
                    }
                });
        compositeDisposable.add(disposableSingleObserver);
    }

}
