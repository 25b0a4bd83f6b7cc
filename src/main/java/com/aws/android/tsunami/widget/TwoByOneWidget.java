/*
 * Draws the 2x1 weather widget in one fixed layout whatever its size, filled in order by the
 * setters in updateRemoteViews along with its tap targets. onReceive, onUpdate and
 * onAppWidgetOptionsChanged all funnel into updateWidget. updateWidget binds the inherited
 * preferencesManager field to the widget's id before any setter reads it. The refresh icon sends a
 * MANUAL_REFRESH broadcast back to this provider, which requests new data instead of redrawing.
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

public class TwoByOneWidget extends BaseWidgetProvider {


    private static final String TAG = "TwoByOneWidget";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        LogImpl.getLog().debug(TAG + " onReceive " + intent.getAction());
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        boolean isManualRefresh = intent.getBooleanExtra("MANUAL_REFRESH", false);
        // Only broadcasts naming a widget still placed for this provider continue. A missing id
        // falls back to INVALID_APPWIDGET_ID and is compared like any other value.
        if (isValid(context, widgetId)) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                        // A refresh tap logs the click, requests new data through refreshData and
                        // returns before the redraw below.
                        if (isManualRefresh) {
                            clogRefreshClickEvent(context, widgetId);
                            refreshData(context, widgetId, true);
                            return;
                        }
                        updateWidget(context, widgetId);
                        break;
                }
            }
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogImpl.getLog().debug(TAG + " onUpdate ");
        if (appWidgetIds != null) {
            LogImpl.getLog().debug(TAG + " onUpdate " + appWidgetIds.length);
            for (int appWidgetId : appWidgetIds) {
                LogImpl.getLog().debug(TAG + " onUpdate " + appWidgetId);
                updateWidget(context, appWidgetId);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        LogImpl.getLog().debug(TAG + " onAppWidgetOptionsChanged " + appWidgetId);
        // A resize does no size bucketing here; the same single layout is redrawn.
        updateWidget(context, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        clogWidgetDeleteEvent(context, "2x1");
    }

    /**
     * Validate if the current widgetid is in the list of the
     * widget id that currently running.
     */
    @Override
    boolean isValid(Context context, int widgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, TwoByOneWidget.class));
        for (int id : appWidgetIds) {
            if (id == widgetId) {
                return true;
            }
        }
        return false;
    }

    @Override
    void updateWidget(Context context, int widgetId) {

        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + widgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // No check for an invalid id here; every id goes straight to the full update.
        updateWidget(context, appWidgetManager, widgetId, false);
    }

    @Override
    void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, boolean timeOnly) {

        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + widgetId + "timeOnly: " + timeOnly);
        RemoteViews views;
        // Must be bound before isLocationValid and the setters run, since they read through this
        // shared field.
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(widgetId));
        boolean isLocationValid = isLocationValid();
        // Onboarding not complete shows the onboarding layout with the add-location message.
        // Onboarding complete without a valid location shows it without the message. Only when
        // both pass is weather drawn and autoRefresh run.
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            if (isLocationValid) {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_two_by_one_layout);
                updateRemoteViews(context, widgetId, views);
                appWidgetManager.updateAppWidget(widgetId, views);
                autoRefresh(context, widgetId);
            } else {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
                launchWidgetLauncherActivity(context, widgetId, views);
                appWidgetManager.updateAppWidget(widgetId, views);

            }
        } else {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            views.setTextViewText(R.id.weather_onboard_text_view,
                    context.getResources().getString(R.string.add_location_message));
            launchWidgetLauncherActivity(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);

        }

    }

    @Override
    void updateRemoteViews(Context context, int widgetId, RemoteViews views) {

        LogImpl.getLog().debug(TAG + " updateRemoteViews appWidgetId: " + widgetId);
        // Tap targets are set first and the refresh icon last; no date, time or forecast setter is
        // called for this widget.
        setOnClickPendingIntent(context, widgetId, views);
        setAlertsImage(context, widgetId, views);
        setTemperature(context, widgetId, views);
        setTemperatureHiLow(context, widgetId, views);
        setCurrentLocation(context, widgetId, views);
        setTemperatureDesc(context, widgetId, views);
        setDescriptionImage(context, widgetId, views);
        setTransparency(context, widgetId, views);
        setFontColor(context, widgetId, views);
        handleRefresh(context, widgetId, views);

    }


    @Override
    protected void setOnClickPendingIntent(Context context, int widgetId, RemoteViews views) {

        // Replaces the base tap wiring with these four helpers, each of which sets its own intent
        // on the shared views object.
        launchCurrentForecast(context, widgetId, views);
        launchAlerts(context, widgetId, views);
        launchWidgetLauncherActivity(context, widgetId, views);
        launchAboutScreen(context, widgetId, views);

    }

    @Override
    void handleRefresh(Context context, int widgetId, RemoteViews views) {
        LogImpl.getLog().debug(TAG + "handleRefresh appWidgetId: " + widgetId);
        Intent refreshIntent = new Intent(context, TwoByOneWidget.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.putExtra("MANUAL_REFRESH", true);
        // The widget id as the request code gives each placed widget its own refresh
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent refreshAppIntent = PendingIntent.getBroadcast(context, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imageView_refresh, refreshAppIntent);

    }
}
