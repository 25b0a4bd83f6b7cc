/*
 * Shared base for the app's WorkManager workers. It holds the input Data keys, the context and the
 * per-widget state that subclasses fill in during processInputData. addParam builds query strings
 * in a StringBuilder, and sendBroadcast refreshes a widget once its configuration is done.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.UrlParam;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.widget.WidgetManager;

public abstract class BaseWorker extends Worker {

    public static final String TAG = "BaseWorker";

    public static final String KEY_EXTRA_WIDGET_ID = "appWidgetId";
    public static final String KEY_EXTRA_LAT = "lat";
    public static final String KEY_EXTRA_LONG = "long";
    public static final String KEY_EXTRA_LOCATION_ID = "lid";
    public static final String KEY_EXTRA_FORCE_REFRESH = "forceRefresh";
    public static final String KEY_ACTION = "action";
    /**
     * Upper bound on request attempts in one run of AlertsDataWorker's loop.
     */
    protected static final int MAX_RETRY = 3;
    protected Context mContext;
    protected int widgetId;
    /**
     * Null until a subclass assigns it. sendBroadcast reads it, so calling sendBroadcast first
     * throws NullPointerException.
     */
    protected PreferencesManager preferencesManager;

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
    }


    // OK to pass nulls as value
    protected void addParam(StringBuilder urlBuilder, String query, String value) {
        // Adds '&' only when the builder does not already end in '?' or '&'. So "u?" plus
        // ("a","1") gives "u?a=1", and then ("b","2") gives "u?a=1&b=2". The builder must not be
        // empty, or charAt(-1) throws.
        char last = urlBuilder.charAt(urlBuilder.length() - 1);
        if ((last != '?') && (last != '&')) {
            urlBuilder.append('&');
        }
        urlBuilder.append(query);
        urlBuilder.append('=');
        urlBuilder.append(value);
    }

    /**
     * Same joining rule, with the parameter name taken from the enum's getParamName.
     */
    protected void addParam(StringBuilder urlBuilder, LivePulseParams query, String value) {
        char last = urlBuilder.charAt(urlBuilder.length() - 1);
        if ((last != '?') && (last != '&')) {
            urlBuilder.append('&');
        }
        urlBuilder.append(query.getParamName());
        urlBuilder.append('=');
        urlBuilder.append(value);
    }

    protected void addParam(StringBuilder urlBuilder, LivePulseParams queryParam, UrlParam value) {
        addParam(urlBuilder, queryParam, value.getParamName());
    }

    protected void addParam(StringBuilder urlBuilder, String query, UrlParam value) {
        addParam(urlBuilder, query, value.getParamName());
    }

    /**
     * Empty hooks; each subclass overrides the ones it uses.
     */
    protected void processInputData(Data data) {

    }

    protected void parseResponse(String response) {

    }

    protected void sendBroadcast() {

        // A widget whose key_configuration_done flag is unset or false gets no broadcast.
        boolean isConfigurationDone = preferencesManager.getBoolean("key_configuration_done", false);
        if (isConfigurationDone)
            WidgetManager.getInstance(mContext).sendBroadcast(widgetId);

    }
}
