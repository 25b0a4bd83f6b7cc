/*
 * Base class for the app's home-screen weather widget providers, which turns broadcasts into
 * launches, data refreshes and redraws for each widget id. Click targets and the per-widget
 * refresh alarm are PendingIntents that send a custom action back to the concrete subclass, with
 * the widget id as extra and request code; onReceive then routes each action to a launcher, to
 * autoRefresh, or to a sync of all widgets. The view setters draw one widget's stored values into
 * RemoteViews through the shared preferencesManager field, so it must point at that widget's store
 * before they run. Data is fetched by handing a Data bundle to WorkerManager.
 */
package com.aws.android.tsunami.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.work.Data;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.activity.MainActivity;
import com.aws.android.tsunami.activity.WidgetConfigureActivity;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.AlarmClickEvent;
import com.aws.android.tsunami.clog.events.AlertsClickEvent;
import com.aws.android.tsunami.clog.events.DeleteWidgetEvent;
import com.aws.android.tsunami.clog.events.ForecastClickEvent;
import com.aws.android.tsunami.clog.events.LogoClickEvent;
import com.aws.android.tsunami.clog.events.RefreshClickEvent;
import com.aws.android.tsunami.clog.events.SettingsClickEvent;
import com.aws.android.tsunami.clog.events.TemperatureClickEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.constants.Constants;
import com.aws.android.tsunami.location.LocationManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.utils.BitmapUtils;
import com.aws.android.tsunami.utils.DateTimeUtils;
import com.aws.android.tsunami.utils.TemperatureConversionUtils;
import com.aws.android.tsunami.workers.WorkerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private static final String TAG = BaseWidgetProvider.class.getSimpleName();

    /**
     * Held on this instance only, so it records only what this object registered; registerReceiver
     * checks it to avoid registering twice.
     */
    public boolean isReceiverRegistered;
    /**
     * One key shared by the click and alarm intent extras, the WorkManager Data built in
     * refreshData, and the lookup in onReceive, so all of them must keep the same string.
     */
    protected String KEY_EXTRA_WIDGET_ID = "appWidgetId";

    /**
     * Shared and reassigned by isDataExpired and launchClockApplication; the set*,
     * launchSponsorView and isLocationValid methods only read it, so a caller must first point it
     * at the store of the widget being drawn.
     */
    protected PreferencesManager preferencesManager;

    /**
     * Indexed by transparency - 1 in setTransparency, so a stored transparency of 1..11 is valid.
     * Index 0 holds dark_5 and index n (n ≥ 1) holds dark_n, e.g. transparency 1 gives dark_5 and
     * transparency 4 gives dark_3.
     */
    private int[] backgroundDarkTransparency = {
            R.drawable.background_rounded_dark_5,
            R.drawable.background_rounded_dark_1,
            R.drawable.background_rounded_dark_2,
            R.drawable.background_rounded_dark_3,
            R.drawable.background_rounded_dark_4,
            R.drawable.background_rounded_dark_5,
            R.drawable.background_rounded_dark_6,
            R.drawable.background_rounded_dark_7,
            R.drawable.background_rounded_dark_8,
            R.drawable.background_rounded_dark_9,
            R.drawable.background_rounded_dark_10
    };

    /**
     * Same layout and indexing as backgroundDarkTransparency, but colours for the inner time and
     * temperature panels.
     */
    private int[] backgroundDarkInnerTransparency = {
            R.color.background_dark_inner_5,
            R.color.background_dark_inner_1,
            R.color.background_dark_inner_2,
            R.color.background_dark_inner_3,
            R.color.background_dark_inner_4,
            R.color.background_dark_inner_5,
            R.color.background_dark_inner_6,
            R.color.background_dark_inner_7,
            R.color.background_dark_inner_8,
            R.color.background_dark_inner_9,
            R.color.background_dark_inner_10
    };

    /**
     * Indexed the same way, but here index n holds light_n, so transparency 4 gives light_3.
     */
    private int[] backgroundLightTransparency = {
            R.drawable.background_rounded_light_0,
            R.drawable.background_rounded_light_1,
            R.drawable.background_rounded_light_2,
            R.drawable.background_rounded_light_3,
            R.drawable.background_rounded_light_4,
            R.drawable.background_rounded_light_5,
            R.drawable.background_rounded_light_6,
            R.drawable.background_rounded_light_7,
            R.drawable.background_rounded_light_8,
            R.drawable.background_rounded_light_9,
            R.drawable.background_rounded_light_10
    };

    /**
     * Called when the first widget of this provider is added.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        isReceiverRegistered = true;
        registerReceiver(context);
    }

    /**
     * Called when the last widget of this provider is removed, so the runtime receiver is no
     * longer needed.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        unregisterReceiver(context);
    }

    /**
     * Registers with the application context so the receiver is not tied to a short-lived context.
     * ACTION_SCREEN_OFF reaches only receivers registered at runtime, which is why this
     * registration exists alongside the manifest entry. A failure is only logged.
     */
    protected void registerReceiver(Context context) {
        if (!isReceiverRegistered) {
            try {
                LogImpl.getLog().debug(TAG + " registerReceiver ");
                isReceiverRegistered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                context.getApplicationContext().registerReceiver(this, filter);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " registerReceiver " + e.getMessage());
            }
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when this object was never registered;
     * the catch turns that into a log line. The flag is cleared first, so it reads false even if
     * the call fails.
     */
    protected void unregisterReceiver(Context context) {
        try {
            LogImpl.getLog().debug(TAG + " unregisterReceiver ");
            isReceiverRegistered = false;
            context.getApplicationContext().unregisterReceiver(this);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " unregisterReceiver " + e.getMessage());
        }
    }

    /**
     * super.onReceive runs first so the standard widget broadcasts still reach onUpdate,
     * onDeleted, onEnabled and onDisabled. A missing widget id extra reads as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() == null) return;
        LogImpl.getLog().debug(TAG + " onReceive " + intent.getAction());
        int widgetId = intent.getIntExtra(KEY_EXTRA_WIDGET_ID, 0);
        LogImpl.getLog().debug(TAG + " onReceive  widgetId " + widgetId);

        // Any action not listed is ignored here, including the standard widget actions that super
        // already handled.
        switch (intent.getAction()) {
            // Location updates stop while the screen is off and restart on unlock, gated in both
            // helpers by the same config flag.
            case Intent.ACTION_SCREEN_OFF:
                removeLocationUpdates(context);
                break;
            case Intent.ACTION_USER_PRESENT:
                requestLocationUpdates(context);
                syncAllWidgets(context);
                break;
            // These custom actions come from intents built by getPendingIntent, for widget clicks
            // and for the repeating refresh alarm.
            case "CURRENT_FORECAST_ACTION":
                launchCurrentForecast(context, widgetId);
                break;
            case "DAILY_FORECAST_ACTION":
                launchDailyForecast(context, widgetId);
                break;
            case "LOGO_ACTION":
                launchAboutScreen(context, widgetId);
                break;
            case "ALERTS_ACTION":
                launchAlerts(context, widgetId);
                break;
            case "ALARM_ACTION":
                launchClockApplication(context, widgetId);
                break;
            case "SETTINGS_ACTION":
                launchWidgetLauncherActivity(context, widgetId);
                break;
            case "UPDATE_WIDGET_ACTION":
                autoRefresh(context, widgetId);
                break;
            // Boot and alarm-clock changes need no widget id and resync every widget, e.g. so the
            // next-alarm text drawn by setAlarm is redrawn.
            case Intent.ACTION_BOOT_COMPLETED:
            case "android.intent.action.QUICKBOOT_POWERON":
            case AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED:
            case "android.intent.action.ALARM_CHANGED":
                syncAllWidgets(context);
                break;
            case AppWidgetManager.ACTION_APPWIDGET_RESTORED:
            case AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED:
                syncAllWidgets(context);
                break;
        }
    }

    /**
     * Does nothing unless config key_fml_enabled is true (default false). Existing updates are
     * removed before new ones are requested, and any exception is only logged.
     */
    private void requestLocationUpdates(Context context) {
        try {
            if (!ConfigManager.getInstance(context).getBoolean("key_fml_enabled", false))
                return;
            LocationManager locationManager = LocationManager.getInstance(context.getApplicationContext());
            locationManager.removeLocationUpdates();
            locationManager.requestLocationUpdates();
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " requestLocationUpdates " + e.getMessage());
        }
    }

    /**
     * Same config gate as requestLocationUpdates; called on ACTION_SCREEN_OFF.
     */
    private void removeLocationUpdates(Context context) {
        try {
            if (!ConfigManager.getInstance(context).getBoolean("key_fml_enabled", false))
                return;
            LocationManager locationManager = LocationManager.getInstance(context.getApplicationContext());
            locationManager.removeLocationUpdates();
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " removeLocationUpdates " + e.getMessage());
        }
    }

    /**
     * Removes the scheduled work, stored preferences and database rows of the deleted ids through
     * clear.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        LogImpl.getLog().debug(TAG + " onDeleted ");
        clear(context, appWidgetIds);
    }

    /**
     * Makes sure each widget has exactly one repeating refresh alarm, and registers the runtime
     * receiver if this instance has not done so yet.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (!isReceiverRegistered) {
            registerReceiver(context);
        }
        try {
            for (int i = 0; i < appWidgetIds.length; i++) {
                // isAlarmSet looks up the same PendingIntent (same component, action and request
                // code) that getPendingIntent creates, so an existing alarm is not scheduled
                // again.
                if (!isAlarmSet(context, appWidgetIds[i])) {
                    LogImpl.getLog().debug(TAG + " onUpdate:  Alarm Not Set " + appWidgetIds[i]);
                    PendingIntent pendingIntent = getPendingIntent(context, appWidgetIds[i], "UPDATE_WIDGET_ACTION");
                    long dataExpiry = Constants.DATA_EXPIRY_TIME;
                    // The interval is stored in seconds as a string, e.g. "1800" gives 1,800,000
                    // ms. An empty value falls back to Constants.DATA_EXPIRY_TIME. A non-numeric
                    // value throws here, and the outer catch then skips the remaining widget ids.
                    String interval = ConfigManager.getInstance(context).getString("key_sync_data_interval", String.valueOf(dataExpiry));
                    if (TextUtils.isEmpty(interval)) interval = String.valueOf(dataExpiry);
                    // data sync interval
                    long interval_trigger = Long.parseLong(interval) * 1000L;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC does not wake the device, and with a start time of now the first
                    // UPDATE_WIDGET_ACTION fires at once, so autoRefresh runs soon after the alarm
                    // is set.
                    alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval_trigger, pendingIntent);
                } else {
                    LogImpl.getLog().debug(TAG + " onUpdate:  Alarm Already Set " + appWidgetIds[i]);
                }
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " onUpdate:  Exception: " + e.getMessage());
        }
    }

    /**
     * FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one.
     * Extras are not part of intent matching, so only the class, the action and the widget id as
     * request code tell one widget's alarm from another.
     */
    private boolean isAlarmSet(Context context, int widgetId) {
        Intent alarmIntent = new Intent(context, getClass());
        alarmIntent.setAction("UPDATE_WIDGET_ACTION");
        alarmIntent.putExtra(KEY_EXTRA_WIDGET_ID, widgetId);
        PendingIntent pi = PendingIntent.getBroadcast(context, widgetId, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            return true;
        }
        return false;
    }

    /**
     * Also points the shared preferencesManager at this widget's store, which autoRefresh relies
     * on right after calling it. Example: an interval of "900" gives 900,000 ms. A widget that
     * never stored key_pulse_last_update_time reads 0, so it is always expired.
     */
    protected boolean isDataExpired(Context context, int widgetId) {
        preferencesManager = PreferencesManager.getInstance(context, String.valueOf(widgetId));
        long dataExpiry = Constants.DATA_EXPIRY_TIME;
        String interval = ConfigManager.getInstance(context).getString("key_sync_data_interval", String.valueOf(dataExpiry));
        if (TextUtils.isEmpty(interval)) {
            interval = String.valueOf(dataExpiry);
        }
        long newDataExpiry = Long.parseLong(interval) * 1000L;

        LogImpl.getLog().debug(TAG + " isDataExpired:  dataExpiry: " + newDataExpiry);

        long lastUpdatedTime = preferencesManager.getLong("key_pulse_last_update_time", 0L);
        LogImpl.getLog().debug(TAG + " isDataExpired:  lastUpdatedTime: " + lastUpdatedTime);
        LogImpl.getLog().debug(TAG + " isDataExpired:  currentTimeMillis: " + System.currentTimeMillis());
        if ((System.currentTimeMillis() - lastUpdatedTime) > newDataExpiry) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: isValid first, then isDataExpired, which sets preferencesManager, then the
     * key_configuration_done check on that store. The timestamp is written whenever data was
     * expired, even when configuration is not done, so an unconfigured widget waits a full
     * interval before it is tried again.
     */
    protected void autoRefresh(Context context, int widgetId) {
        LogImpl.getLog().debug(TAG + " autoRefresh:  widgetId: " + widgetId);
        if (isValid(context, widgetId)) {
            if (isDataExpired(context, widgetId)) {
                LogImpl.getLog().debug(TAG + " autoRefresh:  isDataExpired: Yes " + widgetId);
                if (preferencesManager.getBoolean("key_configuration_done", false)) {
                    LogImpl.getLog().debug(TAG + " autoRefresh: start");
                    refreshData(context, widgetId, false);
                } else {
                    LogImpl.getLog().debug(TAG + " autoRefresh: not ready yet");
                }
                preferencesManager.putLong("key_pulse_last_update_time", System.currentTimeMillis());
            } else {
                LogImpl.getLog().debug(TAG + " autoRefresh:  isDataExpired: No " + widgetId);
            }
        }
    }

    /**
     * Binds the five broadcast click targets and the sponsor link. The time, date and alarm areas
     * are not bound here; they are bound by the three-argument launchClockApplication.
     * launchSponsorView reads preferencesManager, so that field must already be set.
     */
    protected void setOnClickPendingIntent(Context context, int appWidgetId, RemoteViews views) {
        launchCurrentForecast(context, appWidgetId, views);
        launchDailyForecast(context, appWidgetId, views);
        launchSponsorView(context, appWidgetId, views);
        launchAlerts(context, appWidgetId, views);
        launchWidgetLauncherActivity(context, appWidgetId, views);
        launchAboutScreen(context, appWidgetId, views);
    }

    /**
     * The explicit target getClass() sends the broadcast to the concrete subclass. The widget id
     * as request code keeps widgets apart, and since the action is part of intent matching, one
     * widget's actions each get their own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras
     * of an existing match.
     */
    protected PendingIntent getPendingIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra(KEY_EXTRA_WIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    protected void launchWidgetLauncherActivity(Context context, int appWidgetId, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.config_image, getPendingIntent(context, appWidgetId, "SETTINGS_ACTION"));
    }

    protected void launchCurrentForecast(Context context, int appWidgetId, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.weather_temp_container, getPendingIntent(context, appWidgetId, "CURRENT_FORECAST_ACTION"));
    }

    protected void launchDailyForecast(Context context, int appWidgetId, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.forecastContainer, getPendingIntent(context, appWidgetId, "DAILY_FORECAST_ACTION"));
    }

    protected void launchAlerts(Context context, int appWidgetId, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.alert_image, getPendingIntent(context, appWidgetId, "ALERTS_ACTION"));
    }

    protected void launchAboutScreen(Context context, int appWidgetId, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.weather_brand_image_view, getPendingIntent(context, appWidgetId, "LOGO_ACTION"));
    }

    /**
     * One PendingIntent is shared by the time text, the date text and the alarm container, so
     * tapping any of them launches the clock app.
     */
    protected void launchClockApplication(Context context, int appWidgetId, RemoteViews views) {
        PendingIntent pendingIntent = getPendingIntent(context, appWidgetId, "ALARM_ACTION");
        views.setOnClickPendingIntent(R.id.weather_time_text_view, pendingIntent);
        views.setOnClickPendingIntent(R.id.weather_date_text_view, pendingIntent);
        views.setOnClickPendingIntent(R.id.alram_container, pendingIntent);
    }

    /**
     * Two-argument launchers run when a click broadcast arrives. Each one checks isValid, logs a
     * click event, then starts an activity; FLAG_ACTIVITY_NEW_TASK is needed because a receiver is
     * not an activity context.
     */
    protected void launchAboutScreen(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            clogLogoClickEvent(context, appWidgetId);
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("launch_wb_app", true);
            context.startActivity(intent);
        }
    }

    /**
     * targetView "now" selects the screen to open; the extras are also attached when
     * getApplicationIntent falls back to the store listing intent.
     */
    protected void launchCurrentForecast(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            clogTemperatureClickEvent(context, appWidgetId);
            Intent tsunamiApplicationIntent = getApplicationIntent(context);
            tsunamiApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("appLauncher", "tsunami");
            bundle.putString("targetView", "now");
            tsunamiApplicationIntent.putExtras(bundle);
            context.startActivity(tsunamiApplicationIntent);
        }
    }

    protected void launchDailyForecast(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            clogForecastClickEvent(context, appWidgetId);
            Intent tsunamiApplicationIntent = getApplicationIntent(context);
            tsunamiApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("appLauncher", "tsunami");
            bundle.putString("targetView", "daily");
            tsunamiApplicationIntent.putExtras(bundle);
            context.startActivity(tsunamiApplicationIntent);
        }
    }

    protected void launchAlerts(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            clogAlertsClickEvent(context, appWidgetId);
            Intent tsunamiApplicationIntent = getApplicationIntent(context);
            tsunamiApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("appLauncher", "tsunami");
            bundle.putString("targetView", "alerts");
            tsunamiApplicationIntent.putExtras(bundle);
            context.startActivity(tsunamiApplicationIntent);
        }
    }

    /**
     * The clock package comes from the widget's key_clock_selected preference, or else the first
     * entry of getClockList. If both are empty nothing is launched. getLaunchIntentForPackage
     * returns null when the package is not installed or has no launcher activity, and that case is
     * skipped.
     */
    protected void launchClockApplication(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            try {
                preferencesManager = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
                clogAlarmClickEvent(context, appWidgetId);
                String defaultClockPackage = "";
                List<String> clockList = WeatherBugWidgetApplication.getClockList(context, true);
                if (clockList != null && clockList.size() > 0) {
                    defaultClockPackage = clockList.get(0);
                }
                String clockSelected = preferencesManager.getString("key_clock_selected", defaultClockPackage);
                LogImpl.getLog().debug(TAG + " launchClockApplication:  clockSelected: " + clockSelected);
                if (!TextUtils.isEmpty(clockSelected)) {
                    PackageManager pm = context.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(clockSelected);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                }
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " launchClockApplication:  Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the sponsor URL in a viewer activity instead of sending a broadcast. The request code
     * is shared by all widgets, but because the URI is part of intent matching, widgets with
     * different URLs still get separate PendingIntents.
     */
    protected void launchSponsorView(Context context, int appWidgetId, RemoteViews views) {
        String adClick = preferencesManager.getString("AD_SPONSOR_URL", "AD_SPONSER_URL_DEFAULT");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adClick));
        intent.putExtra("url", adClick);
        views.setOnClickPendingIntent(R.id.weather_sponsor_image_view, PendingIntent.getActivity(context, Constants.REQUEST_CODE_AD_CLICK, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Reopens the configuration activity for this widget id with is_configure set to true.
     * setFlags replaces any flags already on the intent.
     */
    protected void launchWidgetLauncherActivity(Context context, int appWidgetId) {
        if (isValid(context, appWidgetId)) {
            clogSettingsClickEvent(context, appWidgetId);
            Intent launchIntent = new Intent(context, WidgetConfigureActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.putExtra("appWidgetId", appWidgetId);
            launchIntent.putExtra("is_configure", true);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Only the dark theme changes the icons; other themes keep the ones in the layout.
     */
    protected void setAlarmImage(Context context, int appWidgetId, RemoteViews views) {
        int themeId = preferencesManager.getInt("key_theme_id", Constants.DARK_THEME_ID);
        if (themeId == Constants.DARK_THEME_ID) {
            views.setImageViewResource(R.id.weather_alarm_image, R.drawable.alarm_dark_icon);
            views.setImageViewResource(R.id.config_image, R.drawable.ic_settings);
        }
    }

    /**
     * The default string acts as a marker meaning no image is stored. When no bitmap is loaded,
     * only the background is set to transparent and the image source is left unchanged.
     */
    protected void setSponsorImage(Context context, int appWidgetId, RemoteViews views) {
        String adImagePath = preferencesManager.getString("AD_IMAGE_URL", "AD_IMAGE_PATH_DEFAULT");
        Bitmap bitmap = null;
        if (!adImagePath.equalsIgnoreCase("AD_IMAGE_PATH_DEFAULT")) {
            bitmap = BitmapUtils.getBitmapFromPath(adImagePath);
        }

        if (bitmap != null) {
            views.setImageViewBitmap(R.id.weather_sponsor_image_view, bitmap);
        } else {
            views.setInt(R.id.weather_sponsor_image_view, "setBackgroundResource", android.R.color.transparent);
        }
    }

    /**
     * A count of 0 shows the inactive icon and blank count text. Any other value, e.g. 3, uses the
     * active icon as both background and image and shows "3".
     */
    protected void setAlertsImage(Context context, int appWidgetId, RemoteViews views) {
        int alertsCount = preferencesManager.getInt("key_pulse_alerts_count", 0);
        LogImpl.getLog().debug(TAG + " setAlertsImage " + alertsCount);

        if (alertsCount == 0) {
            views.setInt(R.id.alert_image, "setBackgroundResource", android.R.color.transparent);
            views.setImageViewResource(R.id.alert_image, R.drawable.ic_alert_inactive);
            views.setTextViewText(R.id.alerts_count, "");
        } else {
            views.setInt(R.id.alert_image, "setBackgroundResource", R.drawable.ic_alert_active);
            views.setImageViewResource(R.id.alert_image, R.drawable.ic_alert_active);
            views.setTextViewText(R.id.alerts_count, String.valueOf(alertsCount));
        }
    }

    /**
     * "00" is the marker for no data and shows "--°" in either unit. The stored value must parse
     * as a float, because there is no catch here. Example: "72.6" shows 73° in Fahrenheit; Celsius
     * comes from TemperatureConversionUtils using the unrounded value. A stored "0" is not the
     * marker and shows as a number.
     */
    protected void setTemperature(Context context, int appWidgetId, RemoteViews views) {
        String temperature = preferencesManager.getString("key_current_temperature", "00");
        boolean isFahrenheit = preferencesManager.getBoolean("key_f_degree_selected", true);
        Float tempReal = Float.valueOf(temperature);
        int fahTemperature = Math.round(tempReal);
        int celTemperature = TemperatureConversionUtils.getTemperatureinCelsius(tempReal);
        if (temperature.equals("00")) {
            if (isFahrenheit) {
                views.setTextViewText(R.id.weather_temp_text, "--" + (char) 0x00B0);
            } else {
                views.setTextViewText(R.id.weather_temp_text, "--" + (char) 0x00B0);
            }
        } else {
            if (isFahrenheit) {
                views.setTextViewText(R.id.weather_temp_text, fahTemperature + "" + (char) 0x00B0);
            } else {
                views.setTextViewText(R.id.weather_temp_text, celTemperature + "" + (char) 0x00B0);
            }
        }
    }

    protected void setCurrentLocation(Context context, int appWidgetId, RemoteViews views) {
        // "Loading.." is shown until a city name has been stored for this widget.
        String name = preferencesManager.getString("key_city_name", "Loading..");
        views.setTextViewText(R.id.weather_location_text_view, name);
    }

    protected void setTemperatureDesc(Context context, int appWidgetId, RemoteViews views) {
        String tempDesc = preferencesManager.getString("key_temperature_desc", "");
        views.setTextViewText(R.id.weather_decs_range_text_view, tempDesc);
    }

    /**
     * Icon code 3 is the default when none is stored; TemperatureConversionUtils maps the code to
     * a drawable.
     */
    protected void setDescriptionImage(Context context, int appWidgetId, RemoteViews views) {
        int iconCode = preferencesManager.getInt("key_temperature_icon_code", 3);
        int iconResourceId = TemperatureConversionUtils.getTemperatureResourceId(context, iconCode);
        views.setImageViewResource(R.id.weather_desc_image, iconResourceId);
    }

    /**
     * The "--" default is not numeric, so parsing fails, the catch is taken, and that side goes to
     * the formatter as an empty string. Celsius is converted from the unrounded Fahrenheit value.
     */
    protected void setTemperatureHiLow(Context context, int appWidgetId, RemoteViews views) {
        String highTemperature = "";
        String lowTemperature = "";
        boolean isFahrenheit = preferencesManager.getBoolean("key_f_degree_selected", true);
        try {
            // Example: "75.4" rounds to 75 in Fahrenheit mode.
            Float tempReal = Float.valueOf(preferencesManager.getString("key_temperature_high", "--"));
            int fahTemperature = Math.round(tempReal);
            int celTemperature = TemperatureConversionUtils.getTemperatureinCelsius(tempReal);
            highTemperature = String.valueOf(isFahrenheit ? fahTemperature : celTemperature);
        } catch (Exception e) {
        }
        try {
            Float tempReal = Float.valueOf(preferencesManager.getString("key_temperature_low", "--"));
            int fahTemperature = Math.round(tempReal);
            int celTemperature = TemperatureConversionUtils.getTemperatureinCelsius(tempReal);
            lowTemperature = String.valueOf(isFahrenheit ? fahTemperature : celTemperature);
        } catch (Exception e) {
        }
        views.setTextViewText(R.id.weather_temp_hi_low, TemperatureConversionUtils.getTemperatureHighLow(context, highTemperature, lowTemperature));
    }

    /**
     * Reads five forecast slots either way: keys 0..4 when isOnlyFiveDayForcecast is true, keys
     * 1..5 when it is false (slot 0 is then skipped). Every slot fills all three lists, so each
     * list always holds five entries.
     */
    protected void setFiveDayForecast(Context context, int appWidgetId, RemoteViews views, boolean isOnlyFiveDayForcecast) {
        preferencesManager.getBoolean("key_f_degree_selected", true);
        List<String> dayList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        List<String> tempRangeList = new ArrayList<>();
        boolean isMonDayAlreadyAdded = false;
        int forecastSize = isOnlyFiveDayForcecast ? 5 : 6;
        int beginIndex = isOnlyFiveDayForcecast ? 0 : 1;

        for (int i = beginIndex; i < forecastSize; i++) {
            // A missing day key defaults to "MON", which also sets isMonDayAlreadyAdded.
            String day = preferencesManager.getString("key_forecast_day" + i, "MON");
            if (day.equals("MON")) {
                isMonDayAlreadyAdded = true;
            }
            String dayString = DateTimeUtils.getDayFromDate(day);
            dayList.add(dayString);
            int iconCode = preferencesManager.getInt("key_forecast_day_icon" + i, Constants.FORECAST_DAY_ICON_DEFAULT);
            int iconResourceId = TemperatureConversionUtils.getTemperatureResourceId(context, iconCode);
            iconList.add(iconResourceId);
            // A missing range defaults to "97.0 - 99.0" before it is formatted by
            // TemperatureConversionUtils.
            String hiLowTemp = preferencesManager.getString("key_forecast_day_range" + i, "97.0 - 99.0");
            String celHiLowTemp = TemperatureConversionUtils.getFormattedTemperatureForecast(hiLowTemp);
            tempRangeList.add(celHiLowTemp);
        }

        // If any of the five day strings equals "MON" (a missing key included), none of the
        // forecast views are written and the widget keeps what it showed before.
        if (!isMonDayAlreadyAdded) {
            views.setTextViewText(R.id.forecast_date_day1_text, dayList.get(0).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day2_text, dayList.get(1).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day3_text, dayList.get(2).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day4_text, dayList.get(3).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day5_text, dayList.get(4).toUpperCase());

            views.setImageViewResource(R.id.forecast_desc_day1_image, iconList.get(0));
            views.setImageViewResource(R.id.forecast_desc_day2_image, iconList.get(1));
            views.setImageViewResource(R.id.forecast_desc_day3_image, iconList.get(2));
            views.setImageViewResource(R.id.forecast_desc_day4_image, iconList.get(3));
            views.setImageViewResource(R.id.forecast_desc_day5_image, iconList.get(4));

            views.setTextViewText(R.id.forecast_temp_range_day1, tempRangeList.get(0));
            views.setTextViewText(R.id.forecast_temp_range_day2, tempRangeList.get(1));
            views.setTextViewText(R.id.forecast_temp_range_day3, tempRangeList.get(2));
            views.setTextViewText(R.id.forecast_temp_range_day4, tempRangeList.get(3));
            views.setTextViewText(R.id.forecast_temp_range_day5, tempRangeList.get(4));
        }
    }

    /**
     * Nothing is written when key_show_date_time_alarm is false. Otherwise there are three
     * outcomes: a next alarm formatted "hh:mm a" in Locale.US (e.g. 7:05 PM gives "07:05 PM"), no
     * alarm, which leaves an empty string and shows no_alarm, or an exception, which leaves alarm
     * null and shows unable_to_get_alarm.
     */
    protected void setAlarm(Context context, int appWidgetId, RemoteViews views) {
        String alarm = null;
        boolean isDateTimeVisible = preferencesManager.getBoolean("key_show_date_time_alarm", true);
        if (isDateTimeVisible) {
            try {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // getNextAlarmClock returns the next alarm that any app set through setAlarmClock,
                // or null when there is none.
                AlarmManager.AlarmClockInfo ac = am.getNextAlarmClock();
                if (ac != null) {
                    long alarmTimeMillis = ac.getTriggerTime();
                    alarm = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(alarmTimeMillis));
                } else {
                    alarm = "";
                }
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " setAlarm() " + e.getMessage());
            }
            if (alarm != null) {
                if (alarm.compareTo("") == 0) {
                    views.setTextViewText(R.id.weather_alarm_text_view, context.getString(R.string.no_alarm));
                } else {
                    views.setTextViewText(R.id.weather_alarm_text_view, alarm.toUpperCase());
                }
            } else {
                views.setTextViewText(R.id.weather_alarm_text_view, context.getString(R.string.unable_to_get_alarm));
            }
        }
    }

    /**
     * Dark theme only. Example: transparency 4 gives index 3, so dark_3 for the outer container,
     * inner_3 for the time and temperature panels, and light_3 for both sponsor containers. Any
     * value outside 1..11 throws ArrayIndexOutOfBoundsException.
     */
    protected void setTransparency(Context context, int appWidgetId, RemoteViews views) {
        int transparency = preferencesManager.getInt("key_transparency_selected", Constants.TRANSPARENCY_DEFAULT);
        int themeId = preferencesManager.getInt("key_theme_id", Constants.DARK_THEME_ID);
        if (themeId == Constants.DARK_THEME_ID) {
            views.setInt(R.id.weather_widget_container, "setBackgroundResource", backgroundDarkTransparency[transparency - 1]);
            views.setInt(R.id.weather_time_layout, "setBackgroundResource", backgroundDarkInnerTransparency[transparency - 1]);
            views.setInt(R.id.weather_temp_layout, "setBackgroundResource", backgroundDarkInnerTransparency[transparency - 1]);
            views.setInt(R.id.sponsor_brand_container, "setBackgroundResource", backgroundLightTransparency[transparency - 1]);
            views.setInt(R.id.sponsor_container, "setBackgroundResource", backgroundLightTransparency[transparency - 1]);
        }
    }

    /**
     * Dark theme only; other themes keep the text colours from the layout.
     */
    protected void setFontColor(Context context, int appWidgetId, RemoteViews views) {
        int themeId = preferencesManager.getInt("key_theme_id", Constants.DARK_THEME_ID);
        if (themeId == Constants.DARK_THEME_ID) {
            views.setTextColor(R.id.weather_date_text_view, Color.WHITE);
            views.setTextColor(R.id.weather_time_text_view, Color.WHITE);
            views.setTextColor(R.id.weather_alarm_text_view, Color.WHITE);
            views.setTextColor(R.id.weather_location_text_view, Color.WHITE);
            views.setTextColor(R.id.weather_temp_text, Color.WHITE);
            views.setTextColor(R.id.weather_decs_range_text_view, Color.WHITE);

            views.setTextColor(R.id.forecast_date_day1_text, Color.WHITE);
            views.setTextColor(R.id.forecast_temp_range_day1, Color.WHITE);

            views.setTextColor(R.id.forecast_date_day2_text, Color.WHITE);
            views.setTextColor(R.id.forecast_temp_range_day2, Color.WHITE);

            views.setTextColor(R.id.forecast_date_day3_text, Color.WHITE);
            views.setTextColor(R.id.forecast_temp_range_day3, Color.WHITE);

            views.setTextColor(R.id.forecast_date_day4_text, Color.WHITE);
            views.setTextColor(R.id.forecast_temp_range_day4, Color.WHITE);

            views.setTextColor(R.id.forecast_date_day5_text, Color.WHITE);
            views.setTextColor(R.id.forecast_temp_range_day5, Color.WHITE);
        }
    }

    /**
     * Uses its own PreferencesManager instead of the shared field, so it does not change what the
     * setters read. Location strings default to "0.0" and must parse as doubles, or this throws
     * before any work is queued. The built Data carries lid, lat, long, the widget id and
     * forceRefresh to WorkerManager.syncAll.
     */
    protected void refreshData(Context context, int appWidgetId, boolean forceRefresh) {
        LogImpl.getLog().debug(TAG + " RefreshData for widget: " + appWidgetId);
        PreferencesManager prefManager = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        Data.Builder builder = new Data.Builder();
        builder.putString("lid", prefManager.getString("key_location_id", ""));
        String lat = prefManager.getString("key_location_lat", String.valueOf(0.0));
        String lon = prefManager.getString("key_location_long", String.valueOf(0.0));
        double latD = Double.parseDouble(lat);
        double longD = Double.parseDouble(lon);
        builder.putDouble("lat", latD);
        builder.putDouble("long", longD);

        builder.putInt(KEY_EXTRA_WIDGET_ID, appWidgetId);
        builder.putBoolean("forceRefresh", forceRefresh);
        Data data = builder.build();
        WorkerManager.getInstance(context).syncAll(data);
    }

    protected void syncAllWidgets(Context context) {
        WorkerManager.getInstance(context).syncAllWidgets(null);
    }

    /**
     * These abstract methods are package-private, so concrete subclasses must be in this package.
     * isValid gates autoRefresh and every click handler.
     */
    abstract void handleRefresh(Context context, int appWidgetId, RemoteViews views);

    abstract boolean isValid(Context context, int appWidgetId);

    abstract void updateRemoteViews(Context context, int appWidgetId, RemoteViews views);

    abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean timeOnly);

    abstract void updateWidget(Context context, int appWidgetId);

    /**
     * Scheduled work for all ids is cancelled first. Then, for each id, clear is called with "_" +
     * id (e.g. "_42" for widget 42) and the widget's database row is deleted. An exception stops
     * the loop for the remaining ids and is only logged.
     */
    protected void clear(Context context, int[] appWidgetIds) {
        try {
            WorkerManager.getInstance(context).cancelAll(appWidgetIds);
            DatabaseManager databaseManager = DatabaseManager.getInstance(context);
            for (int appWidgetId : appWidgetIds) {
                LogImpl.getLog().debug(TAG + " clear widget: " + appWidgetId);
                PreferencesManager.getInstance(context, "").clear("_" + appWidgetId);
                databaseManager.deleteWidget(appWidgetId);
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " clear: " + e.getMessage());
        }

    }

    /**
     * Tries the two packages in order and uses the first that has a launch intent. If neither is
     * installed, it falls back to a VIEW intent for the app's store listing page.
     */
    private Intent getApplicationIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.aws.android");
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.aws.android.elite");
        }
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.aws.android"));
        }
        return intent;
    }

    /**
     * Compares the stored text, not a number, so it returns false only when both strings are
     * exactly "0.0"; "0" or "0.00" count as valid. Reads the shared preferencesManager.
     */
    protected boolean isLocationValid() {
        String lat = preferencesManager.getString("key_location_lat", String.valueOf(0.0));
        String lon = preferencesManager.getString("key_location_long", String.valueOf(0.0));
        if (!lat.equalsIgnoreCase(String.valueOf(0.0)) || !lon.equalsIgnoreCase(String.valueOf(0.0))) {
            return true;
        }
        return false;
    }

    /**
     * Takes the size string from the caller instead of looking it up through WidgetManager as the
     * click events do.
     */
    protected void clogWidgetDeleteEvent(Context context, String size) {
        DeleteWidgetEvent clogEvent = new DeleteWidgetEvent();
        clogEvent.setWidgetSize(size);
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    /**
     * Each click logger follows one pattern: create the event, set the widget size from
     * WidgetManager for this id, then hand it to ClientLoggingHelper.
     */
    protected void clogRefreshClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        RefreshClickEvent clogEvent = new RefreshClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogAlarmClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        AlarmClickEvent clogEvent = new AlarmClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogAlertsClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        AlertsClickEvent clogEvent = new AlertsClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogForecastClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        ForecastClickEvent clogEvent = new ForecastClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogTemperatureClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        TemperatureClickEvent clogEvent = new TemperatureClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogLogoClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        LogoClickEvent clogEvent = new LogoClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    protected void clogSettingsClickEvent(Context context, int widgetId) {
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        SettingsClickEvent clogEvent = new SettingsClickEvent();
        clogEvent.setWidgetSize(widgetManager.getWidgetSize(widgetId));
        ClientLoggingHelper.logEvent(context, clogEvent);
    }

    /**
     * Returns the smallest n ≥ 2 with n*70 - 30 ≥ value, minus one, so the result is never below
     * 1. Examples: 110 gives 1, 111 gives 2, 250 gives 3, 251 gives 4; zero or negative input
     * gives 1.
     */
    protected static int getCellFromSize(int value) {
        int n = 2;
        while (n * 70 - 30 < value)
            ++n;
        return n - 1;
    }
}
