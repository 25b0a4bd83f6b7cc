/*
 * Builds and refreshes home-screen weather widgets of five provider kinds by reading each widget's
 * own preference store, keyed by its widget ID, and pushing RemoteViews through AppWidgetManager.
 * Most public methods first turn the widget ID into a provider class name and then branch on it
 * case-insensitively. An ID with no provider info gives an empty name, and the method then does
 * nothing or returns a default. loadData drives the main path: getInitialLayout picks a layout,
 * initialLoad fills in text, images, theme styling and tap PendingIntents, and then commits
 * everything with one updateAppWidget call. The protected launch methods start the companion app,
 * the chosen clock app, MainActivity or the configuration screen when called, and one shared
 * instance supplies the context throughout.
 */
package com.aws.android.tsunami.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.activity.MainActivity;
import com.aws.android.tsunami.activity.WidgetConfigureActivity;
import android.text.TextUtils;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;
import com.aws.android.tsunami.constants.Constants;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.utils.DateTimeUtils;
import com.aws.android.tsunami.utils.TemperatureConversionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no per-widget state of its own: every value shown on a widget is read again from that
 * widget's preferences on each build, so repeated builds with unchanged preferences produce the
 * same views.
 */
public class WidgetManager {

    private static final String TAG = WidgetManager.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept for the life of the process; the private constructor
     * means getInstance is the only way to obtain it.
     */
    private static WidgetManager instance;

    // ====== Background Dark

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
     * Three parallel eleven-entry tables that setTransparency indexes with the stored transparency
     * level minus one: outer rounded dark backgrounds, inner dark panel colours, and light rounded
     * backgrounds. In both dark tables the first slot holds the same resource as the sixth, so
     * levels 1 and 6 look alike.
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

    // ======== Background Light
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
     * Context from the first getInstance call; it is used for provider lookup, preferences and
     * broadcasts, and initialLoad passes it on to every setter and launch helper.
     */
    private Context context;

    private WidgetManager(Context context) {
        this.context = context;
    }

    /**
     * The context argument is stored only when the instance is first created; later calls ignore
     * their argument and share the first caller's context.
     */
    public static WidgetManager getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetManager(context);
        }
        return instance;
    }

    /**
     * Asks AppWidgetManager for the provider registered under this ID and returns its fully
     * qualified class name. When the ID has no provider info, for example after the widget has
     * been removed, it returns an empty string. Every branch in this class compares that name with
     * the five provider classes.
     */
    public String getWidgetProvider(int appWidgetId) {
        String provider = "";
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appWidgetProvider = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (appWidgetProvider != null) {
            provider = appWidgetProvider.provider.getClassName();
        }
        return provider;
    }

    /**
     * Uses the ComponentName overload, so it replaces the views of every instance of the matching
     * provider, not just this ID, and the views carry only the bare layout with no data or click
     * handlers. A -1 layout or an unrecognised provider makes it do nothing, and any exception is
     * only logged.
     */
    private void updateAppWidget(int appWidgetId, String widgetProviderName) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int initialLayout = WidgetManager.getInstance(context).getInitialLayout(appWidgetId);
            LogImpl.getLog().info(TAG + " : updateAppWidget: " + widgetProviderName);
            // -1 from getInitialLayout means the provider did not resolve, so no RemoteViews is
            // built.
            if (initialLayout != -1) {
                RemoteViews views = new RemoteViews(context.getPackageName(), initialLayout);
                if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, Tsunami4x3ClockWidget.class), views);
                } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, OneByOneWidget.class), views);
                } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, TwoByOneWidget.class), views);
                } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, ThreeByOneWidget.class), views);
                } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                    appWidgetManager.updateAppWidget(new ComponentName(context, TwoByTwoWidget.class), views);
                }
            }
        } catch (Exception e) {
            LogImpl.getLog().info(TAG + " updateAppWidget : Exception: " + e.getMessage());
        }
    }

    /**
     * Asks one widget's provider to redraw by broadcasting ACTION_APPWIDGET_UPDATE with the
     * single-ID extra. The explicit component means only that provider class receives it. Nothing
     * is sent when the ID has no provider or the class is not one of the five.
     */
    public void sendBroadcast(int appWidgetId) {
        String widgetProviderName = getWidgetProvider(appWidgetId);
        if (!TextUtils.isEmpty(widgetProviderName)) {
            Log.i(TAG, TAG + " : sendBroadcast: " + widgetProviderName);
            Intent intent = null;
            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                intent = new Intent(context, Tsunami4x3ClockWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                intent = new Intent(context, OneByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                intent = new Intent(context, TwoByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                intent = new Intent(context, ThreeByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                intent = new Intent(context, TwoByTwoWidget.class);
            }
            // intent stays null for an unrecognised provider class, and this guard then drops the
            // broadcast.
            if (intent != null) {
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Same branching as sendBroadcast(int), but the ID goes into a one-element EXTRA_APPWIDGET_IDS
     * array, the plural extra that the framework's own update broadcasts carry, so a receiver that
     * reads the array form also sees this widget.
     */
    public void sendBroadcasts(int appWidgetId) {
        String widgetProviderName = getWidgetProvider(appWidgetId);
        if (!TextUtils.isEmpty(widgetProviderName)) {
            Log.i(TAG, TAG + " : sendBroadcast: " + widgetProviderName);
            Intent intent = null;
            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                intent = new Intent(context, Tsunami4x3ClockWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                intent = new Intent(context, OneByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                intent = new Intent(context, TwoByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                intent = new Intent(context, ThreeByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                intent = new Intent(context, TwoByTwoWidget.class);
            }
            if (intent != null) {
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // The array holds exactly this one ID, so any other widgets of the same provider
                // are not named in this broadcast.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Chooses a layout resource from the provider class and, for the clock provider only, from
     * three per-widget preferences. Example: size WIDGET_NORMAL_SIZE with date/time on and
     * forecast off fails all three tests and falls through to the temperature-and-time layout.
     * Returns -1 for an empty or unrecognised provider, and callers take -1 to mean nothing should
     * be drawn.
     */
    public int getInitialLayout(int appWidgetId) {
        String widgetProviderName = this.getWidgetProvider(appWidgetId);
        // Preferences are read before the provider check, so the store is opened even for an
        // unknown ID. The defaults make a widget that has never been configured show date/time and
        // the forecast at normal size.
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        String size = sharedPreferences.getString("APP_WIDGET_SIZE", "WIDGET_NORMAL_SIZE");
        boolean fiveDaysForecast = sharedPreferences.getBoolean("key_show_five_days_forecast", true);
        boolean dateAndTime = sharedPreferences.getBoolean("key_show_date_time_alarm", true);
        if (!TextUtils.isEmpty(widgetProviderName)) {
            LogImpl.getLog().info(TAG + "  getInitialLayout: " + widgetProviderName);
            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                if (size.equals("WIDGET_NORMAL_SIZE")) {
                    if (dateAndTime && fiveDaysForecast) {
                        return R.layout.weatherbug_widget_layout;
                    } else if (!dateAndTime && !fiveDaysForecast) {
                        return R.layout.weatherbug_widget_temperature_only_layout;
                    } else if (!dateAndTime && fiveDaysForecast) {
                        return R.layout.weatherbug_widget_temperature_forecast_layout;
                    }
                    return R.layout.weatherbug_widget_temperature_time_layout;

                } else if (size.equals("WIDGET_RESIZED_SIZE")) {

                    // The resized branch mirrors the normal one with resized variants, except that
                    // with both options off it reuses the same temperature-only layout as normal
                    // size.
                    if (dateAndTime && fiveDaysForecast) {
                        return R.layout.weatherbug_widget_resized_layout;
                    } else if (!dateAndTime && !fiveDaysForecast) {
                        return R.layout.weatherbug_widget_temperature_only_layout;
                    } else if (!dateAndTime && fiveDaysForecast) {
                        return R.layout.weatherbug_widget_temperature_forecast_resized_layout;
                    }
                    return R.layout.weatherbug_widget_temperature_time_resized_layout;

                } else if (size.equals("WIDGET_SMALL_SIZE")) {
                    // Small size ignores both toggles, and any size string other than the three
                    // known ones falls through to the full layout below.
                    return R.layout.weatherbug_widget_temperature_only_layout;
                }
                return R.layout.weatherbug_widget_layout;
            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                // The four fixed-size providers each have exactly one layout, whatever their
                // preferences hold.
                return R.layout.weatherbug_widget_one_by_one_layout;
            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                return R.layout.weatherbug_widget_two_by_one_layout;
            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                return R.layout.weatherbug_widget_three_by_one_layout;
            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                return R.layout.weatherbug_widget_two_by_two_layout;
            }
        }
        return -1;
    }

    /**
     * Refreshes every widget recorded in the database. The query runs on the IO scheduler, its
     * result is delivered on the main thread, and each stored ID gets its own single-ID update
     * broadcast. Stored IDs whose provider no longer resolves are skipped inside
     * sendBroadcast(int).
     */
    public void sendBroadcast() {
        DatabaseManager.getInstance(context)
                .getAllWidgets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Widget>>() {
                    @Override
                    public void onSuccess(List<Widget> widgets) {
                        // A null or empty result only logs; a query error goes to onError and is
                        // likewise only logged, so nothing is retried.
                        if (widgets != null && widgets.size() > 0) {
                            for (Widget widget : widgets) {
                                LogImpl.getLog().debug(TAG + " Widget Id" + widget.getWidgetId());
                                sendBroadcast(widget.getWidgetId());
                            }
                        } else {
                            LogImpl.getLog().debug(TAG + " No Widgets ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + "syncFMLWidgets " + e.getMessage());
                    }

                });
    }


    /**
     * Maps the provider class to a grid-size label; the clock provider reports "4x2". An empty or
     * unrecognised provider gives an empty string rather than null.
     */
    public String getWidgetSize(int appWidgetId) {
        String widgetSize = "";
        String widgetProviderName = getWidgetProvider(appWidgetId);
        if (!TextUtils.isEmpty(widgetProviderName)) {
            LogImpl.getLog().info(TAG + " : getWidgetSize: " + widgetProviderName);

            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                widgetSize = "4x2";
            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                widgetSize = "1x1";
            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                widgetSize = "2x1";
            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                widgetSize = "3x1";
            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                widgetSize = "2x2";
            }
        }
        return widgetSize;
    }


    // ====== Methods for Initial Load ======

    public void loadData(int appWidgetId) {
        // Entry point for drawing one widget. Any exception from the build is caught and logged
        // here, such as a non-numeric stored temperature or a transparency level outside 1 to 11.
        // The widget then keeps its previous views and the caller never sees the failure.
        Log.i(TAG, TAG + " initWidget: appWidgetId " + appWidgetId);
        try {
            initialLoad(appWidgetId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, TAG + " initWidget: Exception" + e.getMessage());
        }
    }

    /**
     * Builds a fresh RemoteViews from the chosen layout and fills it in a fixed order: data
     * fields, then theme styling, then tap targets, then the refresh button. One updateAppWidget
     * call commits the result at the end. Nothing reaches the screen until that call, so an
     * exception part way through leaves the widget unchanged.
     */
    private void initialLoad(int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int initialLayout = getInitialLayout(appWidgetId);
        String widgetProviderName = this.getWidgetProvider(appWidgetId);
        // Both the layout and the provider name must resolve; otherwise the method returns without
        // touching the widget.
        if (initialLayout != -1 && !TextUtils.isEmpty(widgetProviderName)) {
            LogImpl.getLog().info(TAG + " : initialLoad: " + widgetProviderName);
            RemoteViews views = new RemoteViews(context.getPackageName(), initialLayout);

            // Only the clock provider shows the next alarm and gets the clock and about-screen
            // taps. Its forecast row counts today as day 0.
            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {

                setAlertsImage(context, appWidgetId, views);
                setTemperature(context, appWidgetId, views);
                setCurrentLocation(context, appWidgetId, views);
                setTemperatureDesc(context, appWidgetId, views);
                setDescriptionImage(context, appWidgetId, views);
                setFiveDayForecast(context, appWidgetId, views, true);

                // setAlarm checks its own date/time toggle, so when that option is off the alarm
                // text is whatever the chosen layout defines.
                setAlarm(context, appWidgetId, views);
                setTransparency(context, appWidgetId, views);
                setFontColor(context, appWidgetId, views);

                // Each launch call attaches a broadcast PendingIntent aimed at this widget's
                // provider. They all use the widget ID as request code but differ by action, so
                // the system keeps them as separate PendingIntents.
                launchCurrentForecast(context, appWidgetId, views);
                launchDailyForecast(context, appWidgetId, views);
                launchClockApplication(context, appWidgetId, views);
                launchAlerts(context, appWidgetId, views);
                launchWidgetLauncherActivity(context, appWidgetId, views);
                launchAboutScreen(context, appWidgetId, views);

                // The refresh tap sends the same update action as sendBroadcast, plus a
                // MANUAL_REFRESH extra that those broadcasts never carry, which makes a user tap
                // distinguishable.
                Intent refreshIntent = new Intent(context, Tsunami4x3ClockWidget.class);
                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                refreshIntent.putExtra("MANUAL_REFRESH", true);
                // The widget ID as request code gives each widget its own refresh PendingIntent.
                // FLAG_UPDATE_CURRENT rewrites the extras of an existing matching one instead of
                // keeping the old ones.
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

                // The per-ID overload redraws only this widget, unlike the private
                // updateAppWidget, which targets every instance of the provider.
                appWidgetManager.updateAppWidget(appWidgetId, views);

            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {

                // The 1x1 and 2x1 builds show a high/low line instead of a forecast row and get no
                // daily-forecast tap.
                setAlertsImage(context, appWidgetId, views);
                setTemperature(context, appWidgetId, views);
                setTemperatureHiLow(context, appWidgetId, views);
                setCurrentLocation(context, appWidgetId, views);
                setTemperatureDesc(context, appWidgetId, views);
                setDescriptionImage(context, appWidgetId, views);

                setTransparency(context, appWidgetId, views);
                setFontColor(context, appWidgetId, views);

                launchCurrentForecast(context, appWidgetId, views);
                launchAlerts(context, appWidgetId, views);
                launchWidgetLauncherActivity(context, appWidgetId, views);

                Intent refreshIntent = new Intent(context, OneByOneWidget.class);
                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                refreshIntent.putExtra("MANUAL_REFRESH", true);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, views);

            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {

                setAlertsImage(context, appWidgetId, views);
                setTemperature(context, appWidgetId, views);
                setTemperatureHiLow(context, appWidgetId, views);
                setCurrentLocation(context, appWidgetId, views);
                setTemperatureDesc(context, appWidgetId, views);
                setDescriptionImage(context, appWidgetId, views);

                setTransparency(context, appWidgetId, views);
                setFontColor(context, appWidgetId, views);

                launchCurrentForecast(context, appWidgetId, views);
                launchAlerts(context, appWidgetId, views);
                launchWidgetLauncherActivity(context, appWidgetId, views);

                Intent refreshIntent = new Intent(context, TwoByOneWidget.class);
                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                refreshIntent.putExtra("MANUAL_REFRESH", true);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, views);

            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {

                // The 3x1 build matches the 2x2 one except for the sponsor tap; neither shows the
                // alarm or the high/low line.
                setAlertsImage(context, appWidgetId, views);
                setTemperature(context, appWidgetId, views);
                setCurrentLocation(context, appWidgetId, views);
                setTemperatureDesc(context, appWidgetId, views);
                setDescriptionImage(context, appWidgetId, views);

                setTransparency(context, appWidgetId, views);
                setFiveDayForecast(context, appWidgetId, views, true);
                setFontColor(context, appWidgetId, views);

                launchCurrentForecast(context, appWidgetId, views);
                launchDailyForecast(context, appWidgetId, views);
                launchAlerts(context, appWidgetId, views);
                launchWidgetLauncherActivity(context, appWidgetId, views);

                Intent refreshIntent = new Intent(context, ThreeByOneWidget.class);
                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                refreshIntent.putExtra("MANUAL_REFRESH", true);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, views);

            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {

                setAlertsImage(context, appWidgetId, views);
                setTemperature(context, appWidgetId, views);
                setCurrentLocation(context, appWidgetId, views);
                setTemperatureDesc(context, appWidgetId, views);
                setDescriptionImage(context, appWidgetId, views);

                setTransparency(context, appWidgetId, views);
                setFiveDayForecast(context, appWidgetId, views, true);
                setFontColor(context, appWidgetId, views);

                launchCurrentForecast(context, appWidgetId, views);
                launchDailyForecast(context, appWidgetId, views);
                // Only the 2x2 build binds the sponsor image, and that tap starts an activity for
                // the sponsor URL instead of broadcasting to the provider.
                launchSponsorView(context, appWidgetId, views);
                launchAlerts(context, appWidgetId, views);
                launchWidgetLauncherActivity(context, appWidgetId, views);

                Intent refreshIntent = new Intent(context, TwoByTwoWidget.class);
                refreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                refreshIntent.putExtra("MANUAL_REFRESH", true);
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                views.setOnClickPendingIntent(R.id.imageView_refresh, refreshPendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    /**
     * A count of 0, which is also the default when nothing is stored, shows the inactive icon on a
     * transparent background and blanks the count. Any other value, negative ones included, uses
     * the active drawable as both background and image and prints the number, so a count of 3
     * shows "3".
     */
    private void setAlertsImage(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        int alertsCount = sharedPreferences.getInt("key_pulse_alerts_count", 0);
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
     * The stored text "00" is the no-data marker and gives "--°" in either unit; only that exact
     * text counts, so "0" or "0.0" display as 0°. Otherwise the Fahrenheit path rounds the float,
     * so "72.6" gives 73°, and the Celsius path passes the unrounded float to the conversion
     * helper.
     */
    private void setTemperature(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        String tempText = sharedPreferences.getString("key_current_temperature", "00");
        boolean isFahrenheit = sharedPreferences.getBoolean("key_f_degree_selected", true);
        // Parsing happens before the marker check, so any non-numeric stored value throws
        // NumberFormatException out to loadData and the widget is not redrawn.
        Float temp = Float.valueOf(tempText);
        int temperature = Math.round(temp);
        int cTemperature = TemperatureConversionUtils.getTemperatureinCelsius(temp);
        if (tempText.equals("00")) {
            if (isFahrenheit) {
                views.setTextViewText(R.id.weather_temp_text, "--" + "\u00B0");
            } else {
                views.setTextViewText(R.id.weather_temp_text, "--" + "\u00B0");
            }
        } else {
            if (isFahrenheit) {
                views.setTextViewText(R.id.weather_temp_text, temperature + "\u00B0");
            } else {
                views.setTextViewText(R.id.weather_temp_text, cTemperature + "\u00B0");
            }
        }
    }

    /**
     * Shows the stored city name, or "Loading.." until a name has been saved for this widget.
     */
    private void setCurrentLocation(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        String cityName = sharedPreferences.getString("key_city_name", "Loading..");
        LogImpl.getLog().debug(TAG + " setCurrentLocation " + cityName);
        views.setTextViewText(R.id.weather_location_text_view, cityName);
    }

    /**
     * The empty default leaves the description line blank on a widget that has no data yet.
     */
    private void setTemperatureDesc(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        String desc = sharedPreferences.getString("key_temperature_desc", "");
        views.setTextViewText(R.id.weather_decs_range_text_view, desc);
    }

    /**
     * Maps the stored icon code to a drawable through the conversion helper; when no code is
     * stored it uses 3.
     */
    private void setDescriptionImage(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        int iconCode = sharedPreferences.getInt("key_temperature_icon_code", 3);
        int descriptionImage = TemperatureConversionUtils.getTemperatureResourceId(context, iconCode);
        views.setImageViewResource(R.id.weather_desc_image, descriptionImage);
    }

    /**
     * Each bound is parsed in its own try block. A missing value, whose default "--" fails
     * Float.valueOf, therefore leaves only that bound as an empty string while the other still
     * shows. Both strings then go to the helper that builds the combined high/low text.
     */
    private void setTemperatureHiLow(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        boolean isFahrenheit = sharedPreferences.getBoolean("key_f_degree_selected", true);
        String tempHline = "";
        String tempLowValue = "";

        try {
            String temperatureHigh = sharedPreferences.getString("key_temperature_high", "--");
            Float temp = Float.valueOf(temperatureHigh);
            // Example: a stored "68.4" rounds to 68. In Celsius mode the raw float is converted.
            tempHline = String.valueOf(isFahrenheit ? Math.round(temp) : TemperatureConversionUtils.getTemperatureinCelsius(temp));
        } catch (Exception e) {
        }
        try {
            String temperatureLow = sharedPreferences.getString("key_temperature_low", "--");
            Float temp = Float.valueOf(temperatureLow);
            tempLowValue = String.valueOf(isFahrenheit ? Math.round(temp) : TemperatureConversionUtils.getTemperatureinCelsius(temp));
        } catch (Exception e) {
        }
        views.setTextViewText(R.id.weather_temp_hi_low, TemperatureConversionUtils.getTemperatureHighLow(context, tempHline, tempLowValue));
    }

    /**
     * Reads five forecast entries from numbered keys. With todayHeader true the indices run 0 to
     * 4, otherwise 1 to 5, so both cases yield exactly the five entries the five view slots need.
     * Each day label is converted by DateTimeUtils, each icon code is mapped to a drawable, and
     * each range string, such as the default "97.0 - 99.0", is reformatted.
     */
    private void setFiveDayForecast(Context context, int appWidgetId, RemoteViews views, boolean todayHeader) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        boolean isMon = false;
        sharedPreferences.getBoolean("key_f_degree_selected", true);
        List<String> weekDays = new ArrayList<>();
        List<Integer> dayImages = new ArrayList<>();
        List<String> dayRange = new ArrayList<>();

        // Example: todayHeader true gives dayCount 0 and dayLength 5; false gives 1 and 6. Either
        // way the loop runs five times.
        int dayLength = 6;
        if (todayHeader) {
            dayLength = 5;
        }
        int dayCount = 0;
        if (!todayHeader) {
            dayCount = 1;
        }
        for (int i = dayCount; i < dayLength; i++) {
            String day = sharedPreferences.getString("key_forecast_day" + i, "MON");

            // The test uses the raw stored value before conversion, and "MON" is also what a
            // missing key returns.
            if (day.equals("MON")) {
                isMon = true;
            }
            day = DateTimeUtils.getDayFromDate(day);
            weekDays.add(day);
            int imageCode = TemperatureConversionUtils.getTemperatureResourceId(context, sharedPreferences.getInt("key_forecast_day_icon" + i, Constants.FORECAST_DAY_ICON_DEFAULT));
            dayImages.add(imageCode);
            String tempRange = sharedPreferences.getString("key_forecast_day_range" + i, "97.0 - 99.0");
            tempRange = TemperatureConversionUtils.getFormattedTemperatureForecast(tempRange);
            dayRange.add(tempRange);
        }
        // If any of the five raw values was exactly "MON", no forecast view is written and the
        // layout keeps its current content. Otherwise all five labels are uppercased and set
        // together with their icons and ranges, which relies on the lists holding five entries
        // each.
        if (!isMon) {
            views.setTextViewText(R.id.forecast_date_day1_text, weekDays.get(0).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day2_text, weekDays.get(1).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day3_text, weekDays.get(2).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day4_text, weekDays.get(3).toUpperCase());
            views.setTextViewText(R.id.forecast_date_day5_text, weekDays.get(4).toUpperCase());

            views.setImageViewResource(R.id.forecast_desc_day1_image, dayImages.get(0));
            views.setImageViewResource(R.id.forecast_desc_day2_image, dayImages.get(1));
            views.setImageViewResource(R.id.forecast_desc_day3_image, dayImages.get(2));
            views.setImageViewResource(R.id.forecast_desc_day4_image, dayImages.get(3));
            views.setImageViewResource(R.id.forecast_desc_day5_image, dayImages.get(4));

            views.setTextViewText(R.id.forecast_temp_range_day1, dayRange.get(0));
            views.setTextViewText(R.id.forecast_temp_range_day2, dayRange.get(1));
            views.setTextViewText(R.id.forecast_temp_range_day3, dayRange.get(2));
            views.setTextViewText(R.id.forecast_temp_range_day4, dayRange.get(3));
            views.setTextViewText(R.id.forecast_temp_range_day5, dayRange.get(4));
        }
    }

    /**
     * With the date/time option on, the next system alarm decides among three texts. A formatted
     * trigger time is shown when an alarm exists. The no-alarm string is shown when AlarmManager
     * reports none, signalled here by an empty string. The unable-to-get string is shown when the
     * lookup throws, signalled by null.
     */
    private void setAlarm(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        boolean showDateAndTime = sharedPreferences.getBoolean("key_show_date_time_alarm", true);
        if (showDateAndTime) {
            String date;
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                AlarmManager.AlarmClockInfo info = alarmManager.getNextAlarmClock();
                if (info != null) {
                    long datetime = info.getTriggerTime();
                    // A 12-hour pattern with an AM/PM marker and the US locale keeps the marker
                    // text the same whatever the device language is.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US);
                    date = format.format(new Date(datetime));
                } else {
                    date = "";
                }
            } catch (Exception e) {
                date = null;
                LogImpl.getLog().debug(TAG + " setAlarm() " + e.getMessage());
            }
            // null is kept apart from the empty string so that a failed lookup and a simple
            // absence of alarms show different messages.
            if (date != null) {
                if (date.compareTo("") == 0) {
                    views.setTextViewText(R.id.weather_alarm_text_view, context.getString(R.string.no_alarm));
                } else {
                    views.setTextViewText(R.id.weather_alarm_text_view, date.toUpperCase());
                }
            } else {
                views.setTextViewText(R.id.weather_alarm_text_view, context.getString(R.string.unable_to_get_alarm));
            }
        }
    }

    /**
     * The stored transparency level starts at 1: level v selects index v-1 in each table, so valid
     * levels run from 1 to 11. Any other value throws ArrayIndexOutOfBoundsException, which
     * loadData catches.
     */
    private void setTransparency(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        int transparency = sharedPreferences.getInt("key_transparency_selected", Constants.TRANSPARENCY_DEFAULT);
        int theme = sharedPreferences.getInt("key_theme_id", Constants.DARK_THEME_ID);
        // Only the dark theme is handled; any other theme ID leaves every background as the layout
        // defines it.
        if (theme == Constants.DARK_THEME_ID) {
            views.setInt(R.id.weather_widget_container, "setBackgroundResource", backgroundDarkTransparency[transparency - 1]);
            views.setInt(R.id.weather_time_layout, "setBackgroundResource", backgroundDarkInnerTransparency[transparency - 1]);
            views.setInt(R.id.weather_temp_layout, "setBackgroundResource", backgroundDarkInnerTransparency[transparency - 1]);

            // Even in the dark theme the two sponsor containers take the light drawables, using
            // the same level index.
            views.setInt(R.id.sponsor_brand_container, "setBackgroundResource", backgroundLightTransparency[transparency - 1]);
            views.setInt(R.id.sponsor_container, "setBackgroundResource", backgroundLightTransparency[transparency - 1]);
        }
    }

    /**
     * Under the dark theme every listed text view turns white, including the five forecast day and
     * range views; other theme IDs keep the layout's text colours.
     */
    private void setFontColor(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        int theme = sharedPreferences.getInt("key_theme_id", Constants.DARK_THEME_ID);
        if (theme == Constants.DARK_THEME_ID) {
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

    // ====== Launch Methods ======

    private PendingIntent getPendingIntent(Context context, int appWidgetId, String action) {
        // Builds a broadcast PendingIntent aimed at this widget's provider class, with the given
        // action and the widget ID as an extra. An empty or unrecognised provider falls back to
        // the clock provider class, so the intent always names some component. With the widget ID
        // as request code and FLAG_UPDATE_CURRENT, repeated calls for the same widget and action
        // reuse one PendingIntent and refresh its extras.
        String widgetProviderName = getWidgetProvider(appWidgetId);
        LogImpl.getLog().info(TAG + " : getPendingIntent: WidgetProvider: " + widgetProviderName);
        Intent intent = new Intent(context, Tsunami4x3ClockWidget.class);
        if (!TextUtils.isEmpty(widgetProviderName)) {
            if (widgetProviderName.equalsIgnoreCase(Tsunami4x3ClockWidget.class.getName())) {
                intent = new Intent(context, Tsunami4x3ClockWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(OneByOneWidget.class.getName())) {
                intent = new Intent(context, OneByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByOneWidget.class.getName())) {
                intent = new Intent(context, TwoByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(ThreeByOneWidget.class.getName())) {
                intent = new Intent(context, ThreeByOneWidget.class);
            } else if (widgetProviderName.equalsIgnoreCase(TwoByTwoWidget.class.getName())) {
                intent = new Intent(context, TwoByTwoWidget.class);
            }
        }

        // The action string is the only thing that tells the five tap targets apart, since
        // component, request code and extras are the same for all of them.
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private void launchWidgetLauncherActivity(Context context, int appWidgetId, RemoteViews views) {
        // The configuration icon tap broadcasts SETTINGS_ACTION to this widget's provider.
        views.setOnClickPendingIntent(R.id.config_image, getPendingIntent(context, appWidgetId, "SETTINGS_ACTION"));
    }

    private void launchCurrentForecast(Context context, int appWidgetId, RemoteViews views) {
        // The tap on the current-temperature area broadcasts CURRENT_FORECAST_ACTION.
        views.setOnClickPendingIntent(R.id.weather_temp_container, getPendingIntent(context, appWidgetId, "CURRENT_FORECAST_ACTION"));
    }

    private void launchDailyForecast(Context context, int appWidgetId, RemoteViews views) {
        // The tap on the forecast row broadcasts DAILY_FORECAST_ACTION; only the builds that show
        // a forecast call this.
        views.setOnClickPendingIntent(R.id.forecastContainer, getPendingIntent(context, appWidgetId, "DAILY_FORECAST_ACTION"));
    }

    private void launchAlerts(Context context, int appWidgetId, RemoteViews views) {
        // The alert icon gets the ALERTS_ACTION tap, whether it currently shows the active or the
        // inactive image.
        views.setOnClickPendingIntent(R.id.alert_image, getPendingIntent(context, appWidgetId, "ALERTS_ACTION"));
    }

    private void launchAboutScreen(Context context, int appWidgetId, RemoteViews views) {
        // The brand image tap broadcasts LOGO_ACTION; only the clock build binds it.
        views.setOnClickPendingIntent(R.id.weather_brand_image_view, getPendingIntent(context, appWidgetId, "LOGO_ACTION"));
    }

    private void launchClockApplication(Context context, int appWidgetId, RemoteViews views) {
        // One PendingIntent serves the time, date and alarm-container views, so a tap on any of
        // them sends the same ALARM_ACTION broadcast.
        PendingIntent intent = getPendingIntent(context, appWidgetId, "ALARM_ACTION");
        views.setOnClickPendingIntent(R.id.weather_time_text_view, intent);
        views.setOnClickPendingIntent(R.id.weather_date_text_view, intent);
        views.setOnClickPendingIntent(R.id.alram_container, intent);
    }

    /**
     * Starts MainActivity with a launch_wb_app extra. FLAG_ACTIVITY_NEW_TASK lets startActivity
     * work from a non-Activity context such as the application context.
     */
    private void launchAboutScreen(Context context, int appWidgetId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launch_wb_app", true);
        context.startActivity(intent);
    }

    /**
     * Looks for the launch intent of the first companion package, then of the second. If neither
     * is installed it returns a view intent for the store listing page, so callers always get an
     * intent they can start.
     */
    private Intent getApplicationIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.aws.android");
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.aws.android.elite");
        }

        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(
                    Uri.parse("https://play.google.com/store/apps/details?id=com.aws.android"));
        }

        return intent;
    }

    /**
     * Opens the companion app on its current-conditions view through the appLauncher and
     * targetView extras. The store fallback intent receives the same extras.
     */
    protected void launchCurrentForecast(Context context, int appWidgetId) {
        Intent forecastIntent = getApplicationIntent(context);
        forecastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("appLauncher", "tsunami");
        mBundle.putString("targetView", "now");
        forecastIntent.putExtras(mBundle);
        context.startActivity(forecastIntent);
    }

    /**
     * Same as launchCurrentForecast, with targetView set to daily.
     */
    protected void launchDailyForecast(Context context, int appWidgetId) {
        Intent forecastIntent = getApplicationIntent(context);
        forecastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("appLauncher", "tsunami");
        mBundle.putString("targetView", "daily");
        forecastIntent.putExtras(mBundle);
        context.startActivity(forecastIntent);
    }

    /**
     * Same as launchCurrentForecast, with targetView set to alerts.
     */
    protected void launchAlerts(Context context, int appWidgetId) {
        Intent forecastIntent = getApplicationIntent(context);
        forecastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("appLauncher", "tsunami");
        mBundle.putString("targetView", "alerts");
        forecastIntent.putExtras(mBundle);
        context.startActivity(forecastIntent);
    }

    /**
     * The default clock package is the first entry of the application's clock list and is used
     * only when this widget has no stored selection. An empty result or a package without a launch
     * intent does nothing, and any exception is logged instead of thrown.
     */
    protected void launchClockApplication(Context context, int appWidgetId) {
        try {
            PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
            List<String> clocks = WeatherBugWidgetApplication.getClockList(context, true);
            // A null or empty clock list makes the default an empty string, which the isEmpty
            // check below then skips.
            String gtClockPackage = (clocks != null && clocks.size() > 0) ? clocks.get(0) : "";
            String clockSelected = sharedPreferences.getString("key_clock_selected", gtClockPackage);

            LogImpl.getLog().debug(TAG + " launchClockApplication:  clockSelected: " + clockSelected);
            if (!android.text.TextUtils.isEmpty(clockSelected)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(clockSelected);
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " launchClockApplication:  Exception: " + e.getMessage());
        }
    }

    /**
     * Binds the sponsor image to an activity PendingIntent that views the stored sponsor URL,
     * which is also copied into a "url" extra. The request code is one constant shared by all
     * widgets. Because the data URI takes part in PendingIntent matching, widgets with different
     * URLs still get separate PendingIntents.
     */
    protected void launchSponsorView(Context context, int appWidgetId, RemoteViews views) {
        PreferencesManager sharedPreferences = PreferencesManager.getInstance(context, String.valueOf(appWidgetId));
        String adSponsorUrl = sharedPreferences.getString("AD_SPONSOR_URL", "AD_SPONSER_URL_DEFAULT");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adSponsorUrl));
        intent.putExtra("url", adSponsorUrl);
        views.setOnClickPendingIntent(R.id.weather_sponsor_image_view, PendingIntent.getActivity(context, Constants.REQUEST_CODE_AD_CLICK, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Opens the configuration activity for this widget ID with is_configure set to true. setFlags
     * replaces any existing flags instead of adding to them.
     */
    protected void launchWidgetLauncherActivity(Context context, int appWidgetId) {
        Intent configActivity = new Intent(context, WidgetConfigureActivity.class);
        configActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        configActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configActivity.putExtra("is_configure", true);
        context.startActivity(configActivity);
    }

}
