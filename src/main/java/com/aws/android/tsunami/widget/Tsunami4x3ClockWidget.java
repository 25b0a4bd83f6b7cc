/*
 * Draws and refreshes home-screen widgets of the 4x3 clock kind. System broadcasts and size
 * changes enter through the provider callbacks, which pick a layout, fill it through
 * updateRemoteViews and push it with AppWidgetManager. The size class chosen on a resize is stored
 * per widget under APP_WIDGET_SIZE. Later plain updates read it back to choose between the normal,
 * resized and temperature-only layouts, narrowed further by the date/time and forecast switches.
 * Each path first binds the inherited preferencesManager field to the widget's id, so the setters
 * that follow read that widget's settings. A tap on the refresh icon comes back as a broadcast
 * flagged MANUAL_REFRESH, and the nested update service redraws widgets from outside the provider.
 */
package com.aws.android.tsunami.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.aws.android.lib.widget.WidgetDescriptor;
import com.aws.android.lib.widget.WidgetUpdateService;
import com.aws.android.tsunami.R;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.utils.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides Widget with size of 4x3 and time as the focal point
 */
public class Tsunami4x3ClockWidget extends BaseWidgetProvider {
    private static final String TAG = "Tsunami4x3ClockWidget";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        LogImpl.getLog().debug(TAG + "onReceive " + intent.getAction());
        // A broadcast that names no single widget yields INVALID_APPWIDGET_ID here, and it is
        // compared against the placed ids like any other value; only an id still placed for this
        // provider gets past isValid below.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        LogImpl.getLog().debug(TAG + "onReceive " + widgetId);
        // Only the refresh PendingIntent built in handleRefresh sets this extra; every other
        // update broadcast reads the default false.
        boolean isManualRefresh = intent.getBooleanExtra("MANUAL_REFRESH", false);
        if (isValid(context, widgetId)) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                switch (action) {
                    case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                        // A refresh tap logs the click, asks refreshData for new data and then
                        // returns, skipping the redraw below.
                        if (isManualRefresh) {
                            clogRefreshClickEvent(context, widgetId);
                            refreshData(context, widgetId, true);
                            return;
                        }
                        // A non-manual update for one placed widget redraws it using that widget's
                        // stored size class and switches.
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
        // Each id in the array is redrawn in turn through updateWidget, which reads that id's
        // stored size class instead of measuring the widget.
        if (appWidgetIds != null) {
            LogImpl.getLog().debug(TAG + " onUpdate All Instances" + appWidgetIds.length);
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
        // Must come first: the update methods called below write APP_WIDGET_SIZE and read the
        // switches through this field, so it has to point at this widget's preferences before they
        // run.
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The minimum width comes from the options the manager reports now, not from newOptions,
        // and is turned into a cell count. The size class that each branch stores then sticks for
        // later plain updates.
        int widgetSize = getCellFromSize(appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        //if its a Tablet
        if (DeviceUtils.isTablet(context)) {
            // On a tablet, 3 or 4 cells give the resized layouts, 1 or 2 give the temperature-only
            // layout, and any other count gives the normal layouts. For example, 4 cells here
            // means resized, while the same 4 cells on a phone fall to normal.
            if (widgetSize == 4 | widgetSize == 3) {
                updateResizedWidget(context, appWidgetManager, appWidgetId, false);
            } else if (widgetSize == 2 | widgetSize == 1) {
                updateSmallSizeWidget(context, appWidgetManager, appWidgetId);
            } else {
                updateNormalWidget(context, appWidgetManager, appWidgetId);
            }
        } else {
            //Must be normal sized phone
            if (widgetSize == 3) {
                // Phones use the resized layouts at exactly 3 cells, the temperature-only layout
                // at 1 or 2, and the normal layouts for every other count, such as 4.
                updateResizedWidget(context, appWidgetManager, appWidgetId, false);
            } else if (widgetSize == 2 | widgetSize == 1) {
                updateSmallSizeWidget(context, appWidgetManager, appWidgetId);
            } else {
                updateNormalWidget(context, appWidgetManager, appWidgetId);
            }
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        clogWidgetDeleteEvent(context, "4x2");
    }

    /**
     * Validate if the current widgetid is in the list of the
     * widget id that currently running.
     */
    @Override
    boolean isValid(Context context, int widgetId) {
        // Compares only against ids registered for this exact provider class, so ids placed for
        // other widget providers never match here.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, Tsunami4x3ClockWidget.class));
        for (int id : appWidgetIds) {
            if (id == widgetId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Writes the date as "EEE , MMM dd" and the time in 24-hour or 12-hour form, following the
     * device's clock setting. The text is written only when SDK_INT equals JELLY_BEAN; on every
     * other level this method leaves the views untouched. Any exception is caught and logged, so
     * the caller still goes on to push the views.
     */
    protected void updateTime(Context context, RemoteViews views) {

        try {
            if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // The pattern constructor uses the default locale, so day and month names follow
                // the device language.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE , MMM dd");
                String dateString = formatter.format(new Date());
                views.setTextViewText(R.id.weather_date_text_view, dateString);
                if (DateFormat.is24HourFormat(context)) {
                    // "HH" counts hours 0 to 23, so midnight shows "00:00".
                    formatter = new SimpleDateFormat("HH:mm");
                    views.setTextViewText(R.id.weather_time_text_view, formatter.format(new Date()));
                } else {
                    // In 12-hour mode, 15:05 prints as "3:05", with no AM/PM marker.
                    formatter = new SimpleDateFormat("h:mm");
                    views.setTextViewText(R.id.weather_time_text_view, formatter.format(new Date()));

                }
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " updateTime: " + e.getMessage());
        }
    }

    @Override
    protected void updateWidget(Context context, int widgetId) {

        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + widgetId);
        // Calls without an id draw nothing here rather than reaching the full update.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateWidget(context, appWidgetManager, widgetId, false);
        }
    }

    @Override
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, boolean timeOnly) {

        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + widgetId + "timeOnly: " + timeOnly);
        RemoteViews views;
        // Rebinds the shared field to this widget's preferences on every call, because one
        // provider object may draw several widget ids in turn.
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(widgetId));
        boolean isLocationValid = isLocationValid();
        // Reads as the normal size class until a resize has stored another value through one of
        // the update*Widget methods.
        String appWidgetSizeType = preferencesManager.getString("APP_WIDGET_SIZE",
                "WIDGET_NORMAL_SIZE");
        boolean toShowForecast = preferencesManager.getBoolean("key_show_five_days_forecast", true);
        boolean toShowDateTime = preferencesManager.getBoolean("key_show_date_time_alarm", true);
        LogImpl.getLog().debug(TAG + "updateAppWidget: " + appWidgetSizeType + "toShowDateTime: " + toShowDateTime);
        // Three outcomes: onboarding not complete shows the plain onboarding layout; onboarding
        // complete but no valid location shows it with the add-location message; only when both
        // pass is weather drawn.
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            if (isLocationValid) {
                // The two switches choose among four layouts. Both on gives the full layout, both
                // off the temperature-only layout, forecast only the temperature-forecast layout,
                // and date/time only the temperature-time layout.
                if (appWidgetSizeType.equals("WIDGET_NORMAL_SIZE")) {
                    if (toShowDateTime && toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_layout);
                    } else if (!toShowDateTime && !toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_only_layout);
                    } else if (!toShowDateTime && toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_forecast_layout);
                    } else {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_time_layout);
                    }
                    // A time-only pass fills just the date and time into fresh views and skips all
                    // weather data.
                    if (timeOnly) {
                        updateTime(context, views);

                    } else {
                        updateRemoteViews(context, widgetId, views);
                    }
                    appWidgetManager.updateAppWidget(widgetId, views);
                } else if (appWidgetSizeType.equals("WIDGET_RESIZED_SIZE")) {
                    // Same four-way choice using the resized variants; with both switches off it
                    // shares the temperature-only layout with the normal class.
                    if (toShowDateTime && toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_resized_layout);
                    } else if (!toShowDateTime && !toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_only_layout);
                    } else if (!toShowDateTime && toShowForecast) {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_forecast_resized_layout);
                    } else {
                        views =
                                new RemoteViews(context.getPackageName(),
                                        R.layout.weatherbug_widget_temperature_time_resized_layout);
                    }
                    if (timeOnly) {
                        updateTime(context, views);
                    } else {
                        updateRemoteViews(context, widgetId, views);
                    }
                    appWidgetManager.updateAppWidget(widgetId, views);
                } else if (appWidgetSizeType.equals("WIDGET_SMALL_SIZE")) {
                    // The small class ignores both switches and always uses the temperature-only
                    // layout; a time-only pass pushes it unfilled.
                    views =
                            new RemoteViews(context.getPackageName(),
                                    R.layout.weatherbug_widget_temperature_only_layout);
                    if (!timeOnly) {
                        updateRemoteViews(context, widgetId, views);

                    }
                    appWidgetManager.updateAppWidget(widgetId, views);
                }
                // Runs after any of the three size branches, and also when the stored value
                // matches none of them; in that case nothing is pushed, but autoRefresh still
                // runs.
                autoRefresh(context, widgetId);
            } else {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
                views.setTextViewText(R.id.weather_onboard_text_view,
                        context.getResources().getString(R.string.add_location_message));
                // Wires the onboarding layout to the widget launcher activity before pushing it.
                launchWidgetLauncherActivity(context, widgetId, views);
                appWidgetManager.updateAppWidget(widgetId, views);

            }
        } else {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            launchWidgetLauncherActivity(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);

        }

    }

    @Override

    protected void updateRemoteViews(Context context, int widgetId, RemoteViews views) {

        // This is the same switch that picked the layout, so date and time are written only into
        // the layouts chosen with it on. The clock application link is wired before the text is
        // set.
        if (preferencesManager.getBoolean("key_show_date_time_alarm", true)) {
            launchClockApplication(context, widgetId, views);
            updateTime(context, views);
        }
        // The setters fill the same views object in order, and handleRefresh runs last to wire the
        // refresh icon's tap back to this provider.
        setOnClickPendingIntent(context, widgetId, views);
        setAlarmImage(context, widgetId, views);
        setSponsorImage(context, widgetId, views);
        setAlertsImage(context, widgetId, views);
        setTemperature(context, widgetId, views);
        setCurrentLocation(context, widgetId, views);
        setTemperatureDesc(context, widgetId, views);
        setDescriptionImage(context, widgetId, views);
        setFiveDayForecast(context, widgetId, views, true);
        setAlarm(context, widgetId, views);
        setTransparency(context, widgetId, views);
        setFontColor(context, widgetId, views);
        handleRefresh(context, widgetId, views);

    }


    /**
     * Called on resize with preferencesManager already bound. It stores the resized class so later
     * plain updates keep using it, then draws at once with the same four-way switch choice. It
     * checks onboarding but not location validity.
     */
    protected void updateResizedWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, boolean timeOnly) {
        LogImpl.getLog().debug(TAG + " updateResizedWidget() appWidgetId:" + widgetId);
        RemoteViews views;
        // Written before the onboarding check, so the size class is remembered even while the
        // onboarding screen is shown.
        preferencesManager.putString("APP_WIDGET_SIZE", "WIDGET_RESIZED_SIZE");
        boolean toShowForecast = preferencesManager.getBoolean("key_show_five_days_forecast", true);
        boolean toShowDateTime = preferencesManager.getBoolean("key_show_date_time_alarm", true);
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            LogImpl.getLog().debug(TAG + " updateResizedWidget() toShowDailyForecast:" + toShowForecast);
            LogImpl.getLog().debug(TAG + " updateResizedWidget() toShowDateTime:" + toShowDateTime);
            if (toShowDateTime && toShowForecast) {
                views =
                        new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_resized_layout);
            } else if (!toShowDateTime && !toShowForecast) {
                views =
                        new RemoteViews(context.getPackageName(),
                                R.layout.weatherbug_widget_temperature_only_layout);
            } else if (!toShowDateTime && toShowForecast) {
                views =
                        new RemoteViews(context.getPackageName(),
                                R.layout.weatherbug_widget_temperature_forecast_resized_layout);
            } else {
                views =
                        new RemoteViews(context.getPackageName(),
                                R.layout.weatherbug_widget_temperature_time_resized_layout);
            }
            updateRemoteViews(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);
        } else {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            launchWidgetLauncherActivity(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);

        }

    }

    /**
     * Stores the small class and draws the temperature-only layout in one step; it checks
     * onboarding but not location.
     */
    protected void updateSmallSizeWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        LogImpl.getLog().debug(TAG + " updateSmallSizeWidget() appWidgetId:" + widgetId);
        RemoteViews views;
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            // An exception while storing or filling is printed, and nothing is pushed for this
            // widget.
            try {
                preferencesManager.putString("APP_WIDGET_SIZE", "WIDGET_SMALL_SIZE");
                views =
                        new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_temperature_only_layout);
                updateRemoteViews(context, widgetId, views);
                appWidgetManager.updateAppWidget(widgetId, views);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            views =
                    new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            launchWidgetLauncherActivity(context, widgetId, views);
            appWidgetManager.updateAppWidget(widgetId, views);

        }


    }

    /**
     * Stores the normal class, then takes the regular update path. That path rebinds preferences
     * to the same id, reads the value just stored and so picks a normal layout.
     */
    protected void updateNormalWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        LogImpl.getLog().debug(TAG + " updateNormalWidget() appWidgetId:" + widgetId);
        preferencesManager.putString("APP_WIDGET_SIZE", "WIDGET_NORMAL_SIZE");
        updateWidget(context, appWidgetManager, widgetId, false);
    }


    @Override
    protected void handleRefresh(Context context, int widgetId, RemoteViews views) {
        LogImpl.getLog().debug(TAG + " handleRefresh");
        // The broadcast targets this provider class explicitly, so the tap comes back to this
        // onReceive and not to any other provider.
        Intent refreshIntent = new Intent(context, Tsunami4x3ClockWidget.class);
        refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        refreshIntent.putExtra("MANUAL_REFRESH", true);
        // Using the widget id as the request code keeps one PendingIntent per widget, since
        // intents that differ only in extras would otherwise share one. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one.
        PendingIntent refreshAppIntent = PendingIntent.getBroadcast(context, widgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.imageView_refresh, refreshAppIntent);

    }



    /**
     * The update service the older-version background updater starts each minute: it redraws
     * every placed clock widget through this provider's own update.
     */
    public static class Tsunami4x3ClockWidgetUpdateService extends WidgetUpdateService {

        @Override
        protected Class<?> getWidgetClass() {
            return Tsunami4x3ClockWidget.class;
        }

        @Override
        protected boolean update(WidgetDescriptor widget, Intent intent) {
            // Builds a new provider instance for each call and passes the service itself as the
            // Context; updateWidget binds that instance's preferences to the widget id.
            new Tsunami4x3ClockWidget().updateWidget(this, widget.getWidgetId());
            // Reported complete right after the redraw call returns, and true is returned whatever
            // the redraw did.
            updateCompleted(widget);
            return true;
        }
    }
}
