/*
 * Applies one database command to the stored client-log events, chosen by the "action" entry of
 * the input Data. "insert_event" stores the JSON string given under "event_json", and
 * "delete_all_event" removes every stored event. Any other or missing action does nothing. The
 * insert is asynchronous, so doWork reports success before the row is written.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.room.DatabaseManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Client logging worker to perform operations in the Room database related to ClogEvent.
 */
public class ClogEventsWorker extends BaseWorker {

    /**
     * Action values are compared exactly against the input's "action" entry.
     */
    public static final String ACTION_INSERT_EVENT = "insert_event";
    public static final String ACTION_DELETE_ALL_EVENTS = "delete_all_event";
    public static final String TAG = "ClogEventsWorker";
    public ClogEventsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            final Data data = getInputData();
            // processInputData checks for null itself, so no check is made here.
            processInputData(data);
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }
        return Result.success();
    }


    @Override
    protected void processInputData(Data data) {
        LogImpl.getLog().debug(TAG + " processInputData()");
        if (data != null) {
            // KEY_ACTION is the "action" key inherited from BaseWorker.
            String action = data.getString(ClogEventsWorker.KEY_ACTION);
            // Read for every action but used only by an insert; it may be null.
            final String json = data.getString("event_json");
            LogImpl.getLog().debug(TAG + " processInputData() action " + action);
            LogImpl.getLog().debug(TAG + " processInputData() event " + json);
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case ClogEventsWorker.ACTION_INSERT_EVENT:
                        insert(json);
                        break;
                    case ClogEventsWorker.ACTION_DELETE_ALL_EVENTS:
                        deleteAll();
                        break;
                }
            }
        }
    }

    private void insert(String event) {
        // The insert runs on an RxJava io thread and its result is logged on the main thread. An
        // insert error is only logged, and the job still reports success.
        final DisposableCompletableObserver completableObserver = DatabaseManager.getInstance(mContext)
                .insertEvent(event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        LogImpl.getLog().debug(TAG + " saveEvent onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + " saveEvent onError " + e.getMessage());
                    }
                });
    }

    /**
     * Deletes every stored event. ClientLoggingWorker deletes each event it has posted itself.
     */
    private void deleteAll() {
        DatabaseManager.getInstance(mContext).deleteAllEvents();
    }
}
