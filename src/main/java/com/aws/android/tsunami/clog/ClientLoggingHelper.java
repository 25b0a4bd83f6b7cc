/*
 * Turns a client logging event into JSON and queues it for background work. logEvent stamps the
 * event with the current time and serializes it with Jackson. It then passes the JSON under
 * EVENT_JSON, with an insert_event action, to the worker manager. startClientLogging starts the
 * separate client logging worker with no input. Both methods catch any Exception and only write an
 * error log, so callers never learn of a failure.
 */
package com.aws.android.tsunami.clog;

import android.content.Context;

import androidx.work.Data;

import com.aws.android.tsunami.clog.events.ClientLoggingEvent;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.workers.WorkerManager;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.Calendar;

public class ClientLoggingHelper {
    private static final String TAG = ClientLoggingHelper.class.getSimpleName();
    public static final String EVENT_JSON = "event_json";
    public static void logEvent(Context context, ClientLoggingEvent clientLoggingEvent) {
        try {
            // The timestamp is written into the caller's own event object, so an instance logged
            // twice ends up carrying the time of the later call.
            clientLoggingEvent.setTimestamp(Calendar.getInstance().getTimeInMillis());
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Lets an event with no serializable properties become {} instead of raising an error.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            String json = mapper.writeValueAsString(clientLoggingEvent);
            // The check avoids building the concatenated message when debug output is off.
            if (LogImpl.getLog().isDebugEnabled()) {
                LogImpl.getLog().debug(TAG + ": Event: " + json);
            }
            Data.Builder builder = new Data.Builder();
            builder.putString("action", "insert_event");
            builder.putString(EVENT_JSON, json);
            // Data.Builder.build throws when the encoded payload exceeds WorkManager's size limit,
            // and that failure reaches the catch below like a serialization error.
            Data inputData = builder.build();
            WorkerManager.getInstance(context).startClogEventsWorker(inputData);
        } catch (Exception e) {
            LogImpl.getLog().error(TAG + ": Failed to log event: " + e);
        }
    }

    public static void startClientLogging(Context context) {
        try {
            // Null input means the worker starts without any Data.
            WorkerManager.getInstance(context).startClientLoggingWorker(null);
        } catch (Exception e) {
            LogImpl.getLog().error(TAG + ": Failed to start client logging: " + e);
        }
    }
}
