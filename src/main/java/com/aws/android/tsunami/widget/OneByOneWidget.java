/*
 * Drives the 1x1 home-screen weather widget. Update broadcasts, onUpdate and option changes all
 * end in updateWidget. That method loads this widget's preferences into the inherited
 * preferencesManager field and then picks one of three layouts: the full widget, an add-location
 * prompt, or a plain onboarding view. updateRemoteViews fills the full layout, and its last step
 * points the refresh button at a broadcast back to this class with MANUAL_REFRESH set; onReceive
 * sends that broadcast to refreshData instead of a redraw.
 */
package com.aws.android.tsunami.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;

public class OneByOneWidget extends BaseWidgetProvider {
    private static final String TAG = OneByOneWidget.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // A missing id falls back to 0, which is AppWidgetManager.INVALID_APPWIDGET_ID, so isValid
        // rejects such broadcasts.
        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        boolean manual = intent.getBooleanExtra("MANUAL_REFRESH", false);

        // Ids not currently placed for this provider, such as one from a deleted widget's stale
        // refresh intent, are ignored. A null action is also skipped, which avoids calling equals
        // on null.
        if (isValid(context, widgetId) && intent.getAction() != null) {
            if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // Only the refresh button's intent from handleRefresh sets MANUAL_REFRESH. A tap
                // logs a click and requests fresh data, while a plain update broadcast only
                // redraws.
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
        // The platform may pass null here, and the loop is skipped in that case.
        if (appWidgetIds != null) {
            LogImpl.getLog().debug(TAG + " onUpdate Number of Widgets" + appWidgetIds.length);
            for (int wid : appWidgetIds) {
                LogImpl.getLog().debug(TAG + " onUpdate WidgetId" + wid);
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

        // One delete event with the size tag is logged per call, however many ids were removed.
        clogWidgetDeleteEvent(context, "1x1");
    }

    @Override
    boolean isValid(Context context, int widgetId) {

        // The current ids are fetched from the platform on every check. Only ids owned by this
        // provider class count, so a 3x1 widget's id fails here.
        int appWidgetIds[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OneByOneWidget.class));

        for (int id : appWidgetIds) {
            if (id == widgetId) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void updateWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        updateWidget(context, appWidgetManager, appWidgetId, false);

        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + appWidgetId);
    }

    @Override
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean timeOnly) {
        // timeOnly is only logged in this method; the layout chosen does not depend on it.
        LogImpl.getLog().debug(TAG + " updateWidget:  widgetId: " + appWidgetId + "timeOnly: " + timeOnly);

        // Preferences are keyed by the widget id as a string. The field is assigned before
        // isLocationValid and every helper later in this path, so each widget is drawn from its
        // own settings.
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        boolean isLocationValid = isLocationValid();

        // The flag defaults to false, so until onboarding is recorded as complete every widget
        // shows the plain onboarding layout.
        if (ConfigManager.getInstance(context).getBoolean("key_on_boarding_complete", false)) {
            if (isLocationValid) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_one_by_one_layout);
                updateRemoteViews(context, appWidgetId, remoteViews);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                // Automatic refresh is scheduled only after a full draw. Neither prompt layout
                // schedules it.
                autoRefresh(context, appWidgetId);
            } else {
                // The onboarding layout is reused here, with the title hidden and an add-location
                // message, so tapping it opens the launcher activity to pick a location.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
                remoteViews.setImageViewResource(R.id.logo_image, R.drawable.wb_logo_small);
                remoteViews.setViewVisibility(R.id.weather_onboard_title_view, View.GONE);
                remoteViews.setTextViewText(R.id.weather_onboard_text_view, context.getResources().getString(R.string.add_location_message));
                launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }

        } else {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weatherbug_widget_onboard_layout);
            remoteViews.setImageViewResource(R.id.logo_image, R.drawable.wb_logo_small);
            remoteViews.setViewVisibility(R.id.weather_onboard_title_view, View.GONE);
            launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    protected void updateRemoteViews(Context context, int appWidgetId, RemoteViews remoteViews) {
        LogImpl.getLog().debug(TAG + " updateRemoteViews appWidgetId: " + appWidgetId);
        // This size sets high/low temperatures but no forecast row. The refresh target is wired
        // last by handleRefresh.
        setOnClickPendingIntent(context, appWidgetId, remoteViews);
        setAlertsImage(context, appWidgetId, remoteViews);
        setTemperature(context, appWidgetId, remoteViews);
        setTemperatureHiLow(context, appWidgetId, remoteViews);
        setCurrentLocation(context, appWidgetId, remoteViews);
        setTemperatureDesc(context, appWidgetId, remoteViews);
        setDescriptionImage(context, appWidgetId, remoteViews);
        setTransparency(context, appWidgetId, remoteViews);
        setFontColor(context, appWidgetId, remoteViews);
        handleRefresh(context, appWidgetId, remoteViews);
    }

    @Override
    protected void setOnClickPendingIntent(Context context, int appWidgetId, RemoteViews remoteViews) {

        launchCurrentForecast(context, appWidgetId, remoteViews);
        launchAlerts(context, appWidgetId, remoteViews);
        launchWidgetLauncherActivity(context, appWidgetId, remoteViews);
        launchAboutScreen(context, appWidgetId, remoteViews);

    }

    @Override
    protected void handleRefresh(Context context, int appWidgetId, RemoteViews remoteViews) {
        LogImpl.getLog().debug(TAG + "handleRefresh appWidgetId: " + appWidgetId);

        // The explicit component sends the refresh broadcast only to this class's onReceive.
        Intent receiverIntent = new Intent(context, OneByOneWidget.class);
        receiverIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        receiverIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        receiverIntent.putExtra("MANUAL_REFRESH", true);
        // The widget id as request code keeps each widget's PendingIntent distinct. Extras do not
        // make PendingIntents differ, so with a shared code, FLAG_UPDATE_CURRENT would let one
        // widget overwrite another's widget id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.imageView_refresh, pendingIntent);

    }
}
