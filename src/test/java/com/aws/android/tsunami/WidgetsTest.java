/*
 * Drives the five widget providers under Robolectric as a home screen would, with
 * TestWidgetApplication's helpers. A test first places a widget by binding its id and writing its
 * preferences, then sends the provider an update, resize or delete broadcast and idles the main
 * looper so the provider's RemoteViews are applied. It then reads the hosted view back from the
 * AppWidgetManager shadow and checks the layout, texts, drawables and started intents. Tests whose
 * draw starts a sync poll with await until the widget shows the synced weather, then until every
 * sync worker's work has finished.
 */
package com.aws.android.tsunami;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aws.android.tsunami.activity.MainActivity;
import com.aws.android.tsunami.activity.WidgetConfigureActivity;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.utils.TemperatureConversionUtils;
import com.aws.android.tsunami.widget.OneByOneWidget;
import com.aws.android.tsunami.widget.ThreeByOneWidget;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.TwoByOneWidget;
import com.aws.android.tsunami.widget.TwoByTwoWidget;
import com.aws.android.tsunami.workers.AlertsDataWorker;
import com.aws.android.tsunami.workers.PulseDailyForecastWorker;
import com.aws.android.tsunami.workers.PulseLiveDataWorker;
import com.aws.android.tsunami.workers.PulseLocationWorker;
import com.aws.android.tsunami.workers.PulseStationDataWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.placeWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The five widgets as a home screen hosts them: drawn by their providers on update broadcasts,
 * resized, tapped through the PendingIntents the providers set, deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class WidgetsTest {

    /**
     * Position given to each placed widget; the synced-weather tests expect the weather drawn for
     * it to name Seattle.
     */
    private static final double LAT = 47.6, LON = -122.3;
    /**
     * Index order matters: the onboarding and weather tests index PROVIDERS, and the weather test
     * also indexes its layouts array, by the same i. Widget ids are i + 1 or i + 11.
     */
    private static final Class<?>[] PROVIDERS = {OneByOneWidget.class, TwoByOneWidget.class,
            ThreeByOneWidget.class, TwoByTwoWidget.class, Tsunami4x3ClockWidget.class};
    /**
     * Index-aligned with TAGS: entry w of one belongs with entry w of the other when work is
     * enqueued by hand.
     */
    private static final Class<?>[] WORKERS = {PulseLocationWorker.class, PulseStationDataWorker.class,
            PulseLiveDataWorker.class, PulseDailyForecastWorker.class, AlertsDataWorker.class};
    /**
     * Tag prefixes; the widget id is appended to each, so widget 2's location work is tagged
     * PulseLocationWorker.TAG + "2".
     */
    private static final String[] TAGS = {PulseLocationWorker.TAG, PulseStationDataWorker.TAG,
            PulseLiveDataWorker.TAG, PulseDailyForecastWorker.TAG, AlertsDataWorker.TAG};
    /**
     * Data URI expected on the tap's intent while the package com.aws.android has no launcher
     * activity on the device.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.aws.android";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Starts the weather server for this sandbox, or returns the one already running.
        TestWidgetApplication.server();
        app = RuntimeEnvironment.getApplication();
        // An empty default means the app's config has not loaded its pulse live-data base URL yet.
        // Widgets drawn before that point would have no endpoint to sync from.
        assertTrue(await(() -> !ConfigManager.getInstance(app).getString("key_base_url_pulse_live_data", "").isEmpty()));
    }

    /** A placed widget whose data is fresh, so drawing it starts no sync of its own. */
    private PreferencesManager placeSynced(int id, Class<?> provider) {
        // placeWidget also marks configuration done and Fahrenheit, so only freshness is added
        // here.
        PreferencesManager prefs = placeWidget(id, provider, LAT, LON);
        // A last-update time of now marks the data fresh. Drawing then shows cached or placeholder
        // text without starting a sync; the refresh test relies on this to see "Loading..".
        prefs.putLong("key_pulse_last_update_time", System.currentTimeMillis());
        return prefs;
    }

    /**
     * The widget's provider draws it on an update broadcast for its id, the form the app sends
     * (WidgetManager.sendBroadcast), and the home screen shows the result. Not the system's form
     * with EXTRA_APPWIDGET_IDS: Robolectric also hands an explicit broadcast to every receiver whose
     * manifest filter has its action, and a provider's onUpdate draws whatever ids it is given.
     */
    private View draw(int id) {
        // The id must already be bound (placeWidget or bindAppWidgetId). Otherwise
        // getAppWidgetInfo returns null and reading its provider throws.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // The broadcast is only queued; idling runs the provider's receiver so its RemoteViews
        // reach the host before view(id) reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return view(id);
    }

    /** The user resizes the widget: the host stores the new options and tells the provider. */
    private View resize(int id, int minWidth) {
        // Only the minimum width is set. The clock test treats 300 as normal width, 200 as its
        // resized layouts and 100 as temperature only.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // Carries the same options bundle the host stored, so the provider can read the width from
        // either place.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();
        return view(id);
    }

    /** The widget as the home screen shows it now. */
    private View view(int id) {
        // Returns the view as last applied, so calling it again after a sync shows the redrawn
        // widget without a new broadcast.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The layout the drawn widget was inflated from, as RemoteViews records it on the view. */
    private static int layoutOf(View widget) {
        // The framework's widget_frame id is looked up by name because android.R does not expose
        // it. A view without that tag would unbox null and throw.
        return (Integer) widget.getTag(Resources.getSystem().getIdentifier("widget_frame", "id", "android"));
    }

    private static String text(View widget, int viewId) {
        return ((TextView) widget.findViewById(viewId)).getText().toString();
    }

    private static int drawable(View widget, int viewId) {
        // The drawable shadow keeps the resource id it was loaded from, which is compared with
        // R.drawable constants.
        return shadowOf(((ImageView) widget.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view of the drawn widget; returns the activity the tap started, if any. */
    private Intent tap(View widget, int viewId) {
        // performClick returns false when the view has no click listener, so a target without a
        // PendingIntent fails here instead of returning a stale intent.
        assertTrue(widget.findViewById(viewId).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent off the shadow's queue of started activities, so each tap sees only
        // what it started; it is null when nothing started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Another app on the device, with a launcher activity. */
    private ComponentName install(String packageName) throws Exception {
        // Registers only a launcher activity, which is all the tap tests need for the app to be
        // found on the device.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** Every sync worker has finished, so none outlives the test. */
    private boolean synced() throws Exception {
        for (Class<?> worker : WORKERS) {
            // WorkManager tags every request with its worker's class name. Querying by that name
            // therefore finds all of a worker's work whatever per-widget tag it also carries.
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get()) {
                if (!work.getState().isFinished()) return false;
            }
        }
        return true;
    }

    private static String day(int fromToday) {
        // Adding whole days in milliseconds (a long product, so no int overflow) gives the weekday
        // name fromToday days ahead. The name is upper-cased, as the forecast strip shows it.
        return new SimpleDateFormat("EEE", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + fromToday * 86400000L)).toUpperCase();
    }

    @Test
    public void widgetsShowOnboardingUntilOnboardedAndGivenALocation() {
        // First pass: ids are bound but have no preferences and onboarding is not complete.
        for (int i = 0; i < PROVIDERS.length; i++) {
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(i + 1, new ComponentName(app, PROVIDERS[i]));
            View widget = draw(i + 1);
            assertEquals(R.layout.weatherbug_widget_onboard_layout, layoutOf(widget));
            // Only the 2x1 asks for a location before onboarding, as its comments say.
            assertEquals(app.getString(PROVIDERS[i] == TwoByOneWidget.class ? R.string.add_location_message
                    : R.string.onboard_message), text(widget, R.id.weather_onboard_text_view));
        }
        // Second pass uses ids 11 to 15, so none of them carries state from the first pass's
        // draws.
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        for (int i = 0; i < PROVIDERS.length; i++) {
            // The widget is configured with position 0.0, 0.0; the onboard layout is still
            // expected, and only the message differs by provider.
            placeWidget(i + 11, PROVIDERS[i], 0.0, 0.0);
            View widget = draw(i + 11);
            assertEquals(R.layout.weatherbug_widget_onboard_layout, layoutOf(widget));
            assertEquals(app.getString(PROVIDERS[i] == TwoByOneWidget.class ? R.string.onboard_message
                    : R.string.add_location_message), text(widget, R.id.weather_onboard_text_view));
        }
    }

    @Test
    public void syncedWidgetsShowThePlacesWeatherWithTheChosenTransparency() throws Exception {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        // Expected layout per provider, in PROVIDERS order; the clock widget's normal layout is
        // the plain widget layout.
        int[] layouts = {R.layout.weatherbug_widget_one_by_one_layout, R.layout.weatherbug_widget_two_by_one_layout,
                R.layout.weatherbug_widget_three_by_one_layout, R.layout.weatherbug_widget_two_by_two_layout,
                R.layout.weatherbug_widget_layout};
        for (int i = 0; i < PROVIDERS.length; i++) {
            // Transparency setting 3 is expected to give the background_rounded_dark_2 container
            // background checked below.
            placeWidget(i + 1, PROVIDERS[i], LAT, LON).putInt("key_transparency_selected", 3);
            draw(i + 1); // never synced: the provider starts a sync, which redraws it when done
        }
        for (int i = 0; i < PROVIDERS.length; i++) {
            int id = i + 1;
            // Providers at index 2 to 4 (3x1, 2x2, clock) draw a five-day strip; the 1x1 and 2x1
            // show today's high and low instead.
            boolean strip = i >= 2;
            // Polls until all four texts match, since the sync redraws the widget from worker
            // threads. The provider name labels the failure.
            assertTrue(PROVIDERS[i].getSimpleName(), await(() -> "Seattle".equals(text(view(id), R.id.weather_location_text_view))
                    && "2".equals(text(view(id), R.id.alerts_count)) && "Light Rain".equals(text(view(id), R.id.weather_decs_range_text_view))
                    && (strip ? "56° | 46°".equals(text(view(id), R.id.forecast_temp_range_day5))
                            : "55° | 46°".equals(text(view(id), R.id.weather_temp_hi_low)))));
            View widget = view(id);
            assertEquals(layouts[i], layoutOf(widget));
            assertEquals("52°", text(widget, R.id.weather_temp_text));
            assertEquals(R.drawable.cond012, drawable(widget, R.id.weather_desc_image));
            assertEquals(R.drawable.ic_alert_active, drawable(widget, R.id.alert_image));
            assertEquals(R.drawable.background_rounded_dark_2,
                    shadowOf(widget.findViewById(R.id.weather_widget_container).getBackground()).getCreatedFromResId());
            if (strip) {
                assertEquals(day(0), text(widget, R.id.forecast_date_day1_text));
                assertEquals(day(4), text(widget, R.id.forecast_date_day5_text));
                // Today's range shows in the strip's first day as well as in the 1x1 and 2x1
                // hi/low: 55 over 46.
                assertEquals("55° | 46°", text(widget, R.id.forecast_temp_range_day1));
                assertEquals(R.drawable.cond004, drawable(widget, R.id.forecast_desc_day5_image));
            }
        }
        // Waits for the syncs started above to end before the test finishes.
        assertTrue(await(this::synced));
    }

    @Test
    public void celsiusWidgetsConvertTheTemperatures() throws Exception {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        // Both widgets switch to Celsius after placeWidget set Fahrenheit; the 1x1 shows hi/low,
        // the 3x1 the strip's first day.
        placeWidget(1, OneByOneWidget.class, LAT, LON).putBoolean("key_f_degree_selected", false);
        placeWidget(2, ThreeByOneWidget.class, LAT, LON).putBoolean("key_f_degree_selected", false);
        draw(1);
        draw(2);
        // Seattle's 52°F now and 55/46°F high/low; the forecast is asked in °C.
        assertTrue(await(() -> "11°".equals(text(view(1), R.id.weather_temp_text)) && "13° | 8°".equals(text(view(1), R.id.weather_temp_hi_low))
                && "11°".equals(text(view(2), R.id.weather_temp_text)) && "13° | 8°".equals(text(view(2), R.id.forecast_temp_range_day1))));
        assertTrue(await(this::synced));
    }

    @Test
    public void forecastRangesKeepTheirValuesWhateverTheirWidthAndSign() {
        // With one argument the values keep their own scale: "9.0 - 5.0" gives "9° | 5°".
        assertEquals("9\u00b0 | 5\u00b0", TemperatureConversionUtils.getFormattedTemperatureForecast("9.0 - 5.0"));
        // The separator is " - ", so a negative low such as "-1.0" is read whole and shown as -1°.
        assertEquals("4\u00b0 | -1\u00b0", TemperatureConversionUtils.getFormattedTemperatureForecast("4.0 - -1.0"));
        // A part that is not a number shows as "--" while the other part still formats.
        assertEquals("-- | 5\u00b0", TemperatureConversionUtils.getFormattedTemperatureForecast("NO - 5.0"));
        // With false the values go from °F to °C: (212 - 32) × 5/9 = 100 and (32 - 32) × 5/9 = 0.
        assertEquals("100\u00b0 | 0\u00b0", TemperatureConversionUtils.getFormattedTemperatureForecast("212.0 - 32.0", false));
        // Results are rounded to the nearest degree: 33.4 gives 0.78 and 34.6 gives 1.44, both
        // shown as 1°.
        assertEquals("1\u00b0 | 1\u00b0", TemperatureConversionUtils.getFormattedTemperatureForecast("33.4 - 34.6", false));
    }

    @Test
    public void clockLayoutFollowsItsWidthAndSwitches() {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        PreferencesManager prefs = placeSynced(1, Tsunami4x3ClockWidget.class);
        // Per width (normal, 3 cells): both switches on, date/time only, 5-day only, both off.
        int[][] layouts = {
                {R.layout.weatherbug_widget_layout, R.layout.weatherbug_widget_temperature_time_layout,
                        R.layout.weatherbug_widget_temperature_forecast_layout, R.layout.weatherbug_widget_temperature_only_layout},
                {R.layout.weatherbug_widget_resized_layout, R.layout.weatherbug_widget_temperature_time_resized_layout,
                        R.layout.weatherbug_widget_temperature_forecast_resized_layout, R.layout.weatherbug_widget_temperature_only_layout}};
        // Each width is entered through resize, with both switches on; the later draws keep the
        // stored width.
        int[] widths = {300, 200};
        for (int w = 0; w < widths.length; w++) {
            prefs.putBoolean("key_show_date_time_alarm", true);
            prefs.putBoolean("key_show_five_days_forecast", true);
            assertEquals(layouts[w][0], layoutOf(resize(1, widths[w])));
            // s = 1 leaves only date/time on, s = 2 only the five-day forecast, and s = 3 turns
            // both off. These match columns 1 to 3 of the layouts table.
            for (int s = 1; s < 4; s++) {
                prefs.putBoolean("key_show_date_time_alarm", s == 1);
                prefs.putBoolean("key_show_five_days_forecast", s == 2);
                assertEquals(layouts[w][s], layoutOf(draw(1)));
            }
        }
        prefs.putBoolean("key_show_date_time_alarm", true);
        prefs.putBoolean("key_show_five_days_forecast", true);
        // At width 100 the temperature-only layout is drawn even with both switches on, and a
        // plain redraw keeps it.
        assertEquals(R.layout.weatherbug_widget_temperature_only_layout, layoutOf(resize(1, 100)));
        assertEquals(R.layout.weatherbug_widget_temperature_only_layout, layoutOf(draw(1)));
    }

    @Test
    public void clockShowsTimeDateAndTheNextAlarm() {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        placeSynced(1, Tsunami4x3ClockWidget.class);
        View widget = draw(1);
        assertTrue(widget.findViewById(R.id.weather_time_text_view) instanceof TextClock);
        assertTrue(widget.findViewById(R.id.weather_date_text_view) instanceof TextClock);
        assertEquals(app.getString(R.string.no_alarm), text(widget, R.id.weather_alarm_text_view));

        // A fixed alarm at 7:30 in the morning, local time; GregorianCalendar counts months from
        // 0.
        long alarm = new GregorianCalendar(2030, 0, 2, 7, 30).getTimeInMillis();
        app.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(alarm, null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        // The redraw reads the alarm clock set through AlarmManager and shows its time in 12-hour
        // form with a leading zero.
        assertEquals("07:30 AM", text(draw(1), R.id.weather_alarm_text_view));
    }

    @Test
    public void forecastAndAlertTapsOpenTheCompanionAppOrItsStorePage() throws Exception {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        placeSynced(1, ThreeByOneWidget.class);
        View widget = draw(1);
        // Each target is paired with the targetView extra at the same index in views.
        int[] targets = {R.id.weather_temp_container, R.id.forecastContainer, R.id.alert_image};
        String[] views = {"now", "daily", "alerts"};
        for (int t = 0; t < targets.length; t++) {
            Intent started = tap(widget, targets[t]);
            // Without the companion app the tap opens its store page; the intent still carries the
            // target view and the launcher name.
            assertEquals(Uri.parse(STORE), started.getData());
            assertEquals(views[t], started.getStringExtra("targetView"));
            assertEquals("tsunami", started.getStringExtra("appLauncher"));
        }
        // After the companion has a launcher activity, the same taps start that activity directly.
        ComponentName companion = install("com.aws.android");
        for (int t = 0; t < targets.length; t++) {
            Intent started = tap(widget, targets[t]);
            assertEquals(companion, started.getComponent());
            assertEquals(views[t], started.getStringExtra("targetView"));
        }
    }

    @Test
    public void logoTapOpensMainActivityToLaunchTheApp() {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        placeSynced(1, OneByOneWidget.class);
        Intent started = tap(draw(1), R.id.weather_brand_image_view);
        assertEquals(new ComponentName(app, MainActivity.class), started.getComponent());
        assertTrue(started.getBooleanExtra("launch_wb_app", false));
    }

    @Test
    public void alarmTapOpensTheChosenClockApp() throws Exception {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        // The chosen clock app is stored by package name; install gives it a launcher activity for
        // the tap to open.
        placeSynced(1, Tsunami4x3ClockWidget.class).putString("key_clock_selected", "com.example.clock");
        ComponentName clock = install("com.example.clock");
        assertEquals(clock, tap(draw(1), R.id.alram_container).getComponent());
    }

    @Test
    public void settingsTapReopensTheConfigureScreenForThisWidget() {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        // Id 4 lets the check below tell the widget's own id from the 0 default of getIntExtra.
        placeSynced(4, TwoByOneWidget.class);
        Intent started = tap(draw(4), R.id.config_image);
        assertEquals(new ComponentName(app, WidgetConfigureActivity.class), started.getComponent());
        assertEquals(4, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(started.getBooleanExtra("is_configure", false));
    }

    @Test
    public void refreshTapSyncsTheWidgetAndRedrawsIt() throws Exception {
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        placeSynced(1, TwoByTwoWidget.class);
        View widget = draw(1);
        // Fresh data but no weather cached yet, so the 2x2 shows its loading placeholder until the
        // refresh tap syncs.
        assertEquals("Loading..", text(widget, R.id.weather_location_text_view));
        tap(widget, R.id.imageView_refresh);
        assertTrue(await(() -> "Seattle".equals(text(view(1), R.id.weather_location_text_view))));
        assertTrue(await(this::synced));
    }

    @Test
    public void deletingAWidgetRemovesItsPreferencesRowAndWorkOnly() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance(app);
        // Two widgets that differ only by id; id 12's tags also end in 2, so the checks tell an
        // exact tag match from one on the last digit.
        for (int id : new int[] {2, 12}) {
            placeWidget(id, OneByOneWidget.class, LAT, LON);
            Widget row = new Widget();
            row.setWidgetId(id);
            row.setLocationId("US-WA-0001");
            db.insertWidget(row).subscribeOn(Schedulers.io()).blockingGet();
            // Sync work queued under the tags WorkerManager gives it, still waiting.
            for (int w = 0; w < WORKERS.length; w++) {
                // The one-hour delay keeps the work ENQUEUED, so a CANCELLED state can only come
                // from the deletion. getResult().get() blocks until the request is stored.
                WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(WORKERS[w].asSubclass(ListenableWorker.class))
                        .addTag(TAGS[w] + id).setInitialDelay(1, TimeUnit.HOURS).build()).getResult().get();
            }
        }
        // Only widget 2 is deleted; widget 12 of the same provider must keep everything.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, OneByOneWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
        shadowOf(Looper.getMainLooper()).idle();

        // The preferences for id 2 are emptied, while those for id 12 still hold the latitude.
        assertNull(PreferencesManager.getInstance(app, "2").getString("key_location_lat", null));
        assertEquals(String.valueOf(LAT), PreferencesManager.getInstance(app, "12").getString("key_location_lat", null));
        // The row is removed off the main thread, so this polls. A lookup that errors counts as
        // gone, while a row found maps to false and polling continues.
        assertTrue(await(() -> db.getWidget(2).map(row -> false).onErrorReturnItem(true).subscribeOn(Schedulers.io()).blockingGet()));
        assertEquals(12, db.getWidget(12).subscribeOn(Schedulers.io()).blockingGet().getWidgetId());
        for (String tag : TAGS) {
            // Each worker's work for widget 2 must become CANCELLED while the work for widget 12
            // stays ENQUEUED.
            assertTrue(tag, await(() -> WorkManager.getInstance(app).getWorkInfosByTag(tag + 2).get().get(0).getState() == WorkInfo.State.CANCELLED));
            assertEquals(tag, WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosByTag(tag + 12).get().get(0).getState());
        }
    }
}
