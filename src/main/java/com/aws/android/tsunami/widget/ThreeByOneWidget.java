/*
 * Drives the 3x1 home-screen weather widget, which adds a multi-day forecast to current
 * conditions. Update broadcasts, onUpdate and option changes all reach updateWidget. There, this
 * widget's preferences are loaded into the inherited preferencesManager field, and either the full
 * layout or the onboarding layout is drawn. The full layout's refresh button sends a broadcast
 * back here with MANUAL_REFRESH set, and onReceive routes it to refreshData instead of a plain
 * redraw.
 */
package com.aws.android.tsunami.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;

public class ThreeByOneWidget extends BaseWidgetProvider {
    private static final String TAG = ThreeByOneWidget.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        LogImpl.getLog().debug(TAG + " onReceive " + intent.getAction());

        // Without an id the value is 0, the platform's invalid widget id, and isValid then drops
        // the broadcast.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        boolean manual = intent.getBooleanExtra("MANUAL_REFRESH", false);

        // Broadcasts for ids no longer placed for this provider, or with no action, do nothing.
        if (isValid(context, widgetId) && intent.getAction() != null) {
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // MANUAL_REFRESH comes only from the intent built in handleRefresh. Such taps are
                // logged and refetch data, while other update broadcasts just redraw.
                if (manual) {
                    clogRefreshClickEvent(context, widgetId);
                    refreshData(context, widgetId, manual);
                } else {
                    updateWidget(context, widgetId);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogImpl.getLog().debug(TAG + " onUpdate ");
        // A null id array is tolerated and simply updates nothing.
        if (appWidgetIds != null) {
            LogImpl.getLog().debug(TAG + " onUpdate " + appWidgetIds.length);
            for (int wid : appWidgetIds) {
                LogImpl.getLog().debug(TAG + " onUpdate " + wid);
                updateWidget(context, wid);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogImpl.getLog().debug(TAG + " onAppWidgetOptionsChanged " + appWidgetId);
        updateWidget(context, appWidgetId);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // The "3x1" tag tells this provider's deletions apart from the 1x1 widget's in the logged
        // event.
        clogWidgetDeleteEvent(context, "3x1");
    }

    @Override
    boolean isValid(Context context, int widgetId) {
        // Only ids registered to ThreeByOneWidget match, so a 1x1 widget's id is rejected even if
        // its broadcast arrives here.
        int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, ThreeByOneWidget.class));

        for (int id : appWidgetIds) {
            if (id == widgetId) {
                return true;
            }
        }

        return false;
    }

    @Override
    void updateWidget(Context context, int appWidgetId) {
        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + appWidgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidget(context, appWidgetManager, appWidgetId, false);
    }

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean timeOnly) {
        // timeOnly is only logged here; both callers in this class pass false.
        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + appWidgetId + "timeOnly: " + timeOnly);
        // Each widget keeps its own preferences, keyed by its id as a string. This must run before
        // isLocationValid and the helpers that follow.
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        boolean isLocationValid = isLocationValid();

        // With the flag unset (default false), the onboarding layout is shown whatever the
        // location state.
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            if (isLocationValid) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_three_by_one_layout);
                updateRemoteViews(context, appWidgetId, remoteViews);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                // Only the full layout schedules automatic refresh; both onboarding branches leave
                // it unscheduled.
                autoRefresh(context, appWidgetId);
            } else {
                // Unlike the 1x1 prompt, the logo and title are left as the layout defines them;
                // only the message text changes to ask for a location.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
                remoteViews.setTextViewText(R.id.weather_onboard_text_view, context.getResources().getString(R.string.add_location_message));
                launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        } else {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    void updateRemoteViews(Context context, int appWidgetId, RemoteViews remoteViews) {
        LogImpl.getLog().debug(TAG + " updateRemoteViews appWidgetId: " + appWidgetId);
        // Tap targets are set first and the refresh target last.
        setOnClickPendingIntent(context, appWidgetId, remoteViews);
        setAlertsImage(context, appWidgetId, remoteViews);
        setTemperature(context, appWidgetId, remoteViews);
        setCurrentLocation(context, appWidgetId, remoteViews);
        setTemperatureDesc(context, appWidgetId, remoteViews);
        setDescriptionImage(context, appWidgetId, remoteViews);
        setTransparency(context, appWidgetId, remoteViews);
        // Unlike the 1x1 widget, this one fills a five-day forecast and skips the high/low
        // temperature setter.
        setFiveDayForecast(context, appWidgetId, remoteViews, true);
        setFontColor(context, appWidgetId, remoteViews);
        handleRefresh(context, appWidgetId, remoteViews);
    }

    @Override
    protected void setOnClickPendingIntent(Context context, int appWidgetId, RemoteViews remoteViews) {

        launchCurrentForecast(context, appWidgetId, remoteViews);
        // This size alone adds a tap target for the daily forecast.
        launchDailyForecast(context, appWidgetId, remoteViews);
        launchAlerts(context, appWidgetId, remoteViews);
        launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
        launchAboutScreen(context, appWidgetId, remoteViews);

    }

    @Override
    void handleRefresh(Context context, int appWidgetId, RemoteViews remoteViews) {
        LogImpl.getLog().debug(TAG + "handleRefresh appWidgetId: " + appWidgetId);
        // An explicit component makes the refresh tap reach only this class.
        Intent receiverIntent = new Intent(context, ThreeByOneWidget.class);
        receiverIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        receiverIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        receiverIntent.putExtra("MANUAL_REFRESH", true);
        // The request code is the widget id, so each 3x1 widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT then refreshes only that widget's extras, because extras alone do
        // not distinguish PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageView_refresh, pendingIntent);

    }


}
