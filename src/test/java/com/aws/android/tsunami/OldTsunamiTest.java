/*
 * Drives the widget screens, the skin loader and the background updater under Robolectric. setUp
 * starts the app and saves a Seattle place from a suggestion, which the weather screen and the
 * place-picking test use. Activities are built with intents carrying a widget id, and their
 * outcomes are read from views, from the shadows' records of started activities, services,
 * broadcasts and alarms, and from the PreferencesManager, WidgetManager and skin manager
 * singletons. The updater test follows one chain: a CLOCK_UPDATE broadcast leads to a started
 * service intent that is delivered to the updater, which schedules alarms and starts
 * LocatorService and the clock widget's update service, and that service fills in the widget;
 * screen off and on broadcasts then disable and restart the clock.
 */
package com.aws.android.tsunami;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aws.android.lib.location.LocationListActivity;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.widget.WidgetEditActivity;
import com.aws.android.lib.widget.WidgetManager;
import com.aws.android.tsunami.activity.TsunamiWeatherActivity;
import com.aws.android.tsunami.clock.ClockPackageChooserActivity;
import com.aws.android.tsunami.clock.ClockPackageFinderActivity;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.preferences.TsunamiPreferencesActivity;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.synchronizedupdate.TsunamiBackgroundUpdater;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.TsunamiWidgetLauncher;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.manager.prefs.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.placeWidget;
import static com.aws.android.tsunami.TestWidgetApplication.startOldApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older-version Tsunami screens, skin and background updater, against the weather server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class OldTsunamiTest {

    private Application app;
    /**
     * Saved in setUp and passed by id to the weather screen.
     */
    private Location seattle;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startOldApp("command");
        seattle = TestWidgetApplication.save(TestWidgetApplication.suggest("Seattle"), "Seattle");
    }

    /**
     * Text of the view with that id; it throws if the view is missing or isn't a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherScreenShowsThePlacesForecastAndHourlyAndOpensSettingsAndMoreWeather() throws Exception {
        // The intent carries the place id under widget_location_key and widget id 3; the same id
        // must reappear on the settings intent.
        TsunamiWeatherActivity screen = Robolectric.buildActivity(TsunamiWeatherActivity.class, new Intent()
                .putExtra(app.getString(R.string.widget_location_key), seattle.getId())
                .putExtra(app.getString(R.string.intent_extra_widget_id), 3)).setup().get();
        // Polls for the alert text because the weather data arrives asynchronously; the assertions
        // after it rely on that load having finished.
        assertTrue(await(() -> "2 Alerts".equals(text(screen, R.id.TsunamiFullscreenAlertText))));
        assertEquals("Seattle, WA", text(screen, R.id.TsunamiFullscreenLocationName));
        // The daily forecast panel must hold six child views.
        assertEquals(6, ((android.view.ViewGroup) screen.findViewById(R.id.TsunamiForecastContentLayout)).getChildCount());
        assertEquals("55\u00B0F", text(screen, R.id.HiText));

        // The right arrow switches the panel to the hourly forecast, which also shows six child
        // views and the humidity text.
        screen.findViewById(R.id.TsunamiContentRightArrow).performClick();
        assertEquals(app.getString(R.string.hourly_forecast), text(screen, R.id.TsunamiContentTitle));
        assertEquals(6, ((android.view.ViewGroup) screen.findViewById(R.id.TsunamiForecastContentLayout)).getChildCount());
        assertTrue(text(screen, R.id.HourlyHumidity).equals("88%"));

        screen.findViewById(R.id.SettingsButton).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(TsunamiPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(3, settings.getIntExtra(app.getString(R.string.intent_extra_widget_id), 0));
        screen.findViewById(R.id.MoreWeatherButton).performClick();
        // More Weather must start a view of this fixed address for the Seattle place.
        assertEquals("http://m.weatherbug.com/WA/Seattle/SEAHB/1/Jump", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void preferencesOpenForAWidgetWithNoSettings() {
        // Widget 77 has no settings; the screen must still open and pass that id on when the place
        // picker is started for a result.
        TsunamiPreferencesActivity prefs = Robolectric.buildActivity(TsunamiPreferencesActivity.class,
                new Intent().putExtra(app.getString(R.string.intent_extra_widget_id), 77)).setup().get();
        Preference place = prefs.findPreference(app.getString(R.string.prefs_widget_location_key));
        place.getOnPreferenceClickListener().onPreferenceClick(place);
        assertEquals(77, shadowOf(prefs).getNextStartedActivityForResult().intent.getIntExtra(app.getString(R.string.intent_extra_widget_id), 0));
    }

    @Test
    public void preferencesSetUnitsIntervalPlaceAndClockApp() throws Exception {
        // Opened first for widget 4, so that widget exists before its preferences are edited and
        // getWidget(4) is read.
        Robolectric.buildActivity(WidgetEditActivity.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4)).setup();
        ActivityController<TsunamiPreferencesActivity> controller = Robolectric.buildActivity(TsunamiPreferencesActivity.class,
                new Intent().putExtra(app.getString(R.string.intent_extra_widget_id), 4)).setup();
        TsunamiPreferencesActivity prefs = controller.get();
        ((ListPreference) prefs.findPreference(app.getString(R.string.prefs_units_key))).setValue("Metric");
        ((ListPreference) prefs.findPreference(app.getString(R.string.prefs_widget_update_key))).setValue("900000");

        // Clicking the place preference starts the place list for a result; that intent builds
        // LocationListActivity, and its first row is clicked.
        Preference place = prefs.findPreference(app.getString(R.string.prefs_widget_location_key));
        place.getOnPreferenceClickListener().onPreferenceClick(place);
        Intent list = shadowOf(prefs).getNextStartedActivityForResult().intent;
        LocationListActivity places = Robolectric.buildActivity(LocationListActivity.class, list).setup().get();
        // The list is the first child of the content view.
        ListView rows = (ListView) ((android.view.ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        rows.performItemClick(null, 0, 0);
        // The first row must be the Seattle place from setUp, which becomes widget 4's location.
        assertEquals("Seattle", WidgetManager.getManager().getWidget(4).getLocation().getCity());

        // Installs an app named Clock with package com.example.clock before the clock preference
        // is clicked.
        TestWidgetApplication.installApp("com.example.clock", "Clock");
        Preference clockApp = prefs.findPreference(app.getString(R.string.prefs_widget_clock_key));
        // The flow runs through two activities: the preference starts the finder, the finder
        // starts the chooser, and clicking the chooser's first row stores that package on widget
        // 4.
        clockApp.getOnPreferenceClickListener().onPreferenceClick(clockApp);
        Intent finder = shadowOf(prefs).getNextStartedActivity();
        assertEquals(ClockPackageFinderActivity.class.getName(), finder.getComponent().getClassName());
        ClockPackageFinderActivity found = Robolectric.buildActivity(ClockPackageFinderActivity.class, finder).setup().get();
        Intent chooser = shadowOf(found).getNextStartedActivity();
        ClockPackageChooserActivity clocks = Robolectric.buildActivity(ClockPackageChooserActivity.class, chooser).setup().get();
        // The chooser's list sits two levels below the content view.
        ListView apps = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) clocks
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        apps.performItemClick(null, 0, 0);
        assertEquals("com.example.clock", WidgetManager.getManager().getWidget(4).getClockPackageName());

        // Pausing the screen applies the settings: metric units, the 900000 update interval and a
        // BACKGROUND_PREFERENCE_UPDATE broadcast addressed to this package.
        controller.pause();
        assertTrue(PreferencesManager.getManager().isMetric());
        assertEquals(900000, TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.getUpdateInterval(app));
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.aws.action.prefix.BACKGROUND_PREFERENCE_UPDATE".equals(intent.getAction())
                    && app.getPackageName().equals(intent.getPackage());
        }
        assertTrue(sent);
        PreferencesManager.getManager().setUnits(true);
    }

    @Test
    public void widgetLauncherLoadsTheSkinThenOpensTheWidgetEditor() throws Exception {
        // Launching for widget 5 must set RESULT_OK during setup and finish once the skin has
        // loaded.
        ActivityController<TsunamiWidgetLauncher> controller = Robolectric.buildActivity(TsunamiWidgetLauncher.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup();
        TsunamiWidgetLauncher launcher = controller.get();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(launcher).getResultCode());
        // Finishing is polled because it waits for the skin load.
        assertTrue(await(launcher::isFinishing));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.first_skin_loaded), false));
        // The loaded skin id must be held by the skin manager and written into the "skin" file in
        // the app's files directory.
        assertEquals("standin-Z6775", TsunamiSkinManager.getManager(app).getSkinId());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "skin").toPath())).contains("standin-Z6775"));
        // The editor start is read after destroy and must target WidgetEditActivity with widget id
        // 5.
        controller.destroy();
        Intent edit = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WidgetEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void widgetLauncherRecreatedWhileLoadingDropsItsDialogAndOpensTheEditorOnce() throws Exception {
        ActivityController<TsunamiWidgetLauncher> controller = Robolectric.buildActivity(TsunamiWidgetLauncher.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).setup();
        // The loading dialog shown during setup; recreating the activity must dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.recreate();
        assertFalse(loading.isShowing());
        assertTrue(await(controller.get()::isFinishing));
        controller.destroy();
        int editors = 0;
        // Drains every recorded start and counts the editor starts; exactly one is allowed, so the
        // recreated launcher must not open it a second time.
        for (Intent started; (started = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            editors += WidgetEditActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, editors);
    }

    @Test
    public void backgroundUpdaterSchedulesAlarmsLocatesAndRedrawsTheClockWidget() throws Exception {
        // Marks onboarding complete and places clock widget 6 at 47.6, -122.3 before the
        // broadcast, so the updater has a widget to redraw.
        ConfigManager.getInstance(app).putBoolean("key_on_boarding_complete", true);
        placeWidget(6, Tsunami4x3ClockWidget.class, 47.6, -122.3);
        com.aws.me.lib.manager.loc.LocationManager.getManager().setMyLocationEnabled(true);
        // Sent only to this package; idling the main looper lets the receiver run and record a
        // service start.
        app.sendBroadcast(new Intent("com.aws.action.prefix.CLOCK_UPDATE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.aws.action.prefix.CLOCK_UPDATE", update.getAction());
        // The updater is built with the recorded intent and start id 1; it must schedule two
        // alarms and start LocatorService and then the clock update service, in that order of
        // recorded starts.
        TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService service = Robolectric.buildService(
                TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class, update).create().startCommand(0, 1).get();
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(LocatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent clock = shadowOf(app).getNextStartedService();
        assertEquals(Tsunami4x3ClockWidget.Tsunami4x3ClockWidgetUpdateService.class.getName(), clock.getComponent().getClassName());
        // Until the clock service runs, widget 6 has either no views or no temperature view.
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(6) == null
                || shadowOf(AppWidgetManager.getInstance(app)).getViewFor(6).findViewById(R.id.weather_temp_text) == null);
        // Running the clock service and idling the looper must put a temperature view into widget
        // 6.
        Robolectric.buildService(Tsunami4x3ClockWidget.Tsunami4x3ClockWidgetUpdateService.class, clock).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(6).findViewById(R.id.weather_temp_text));

        // The screen receiver the service registered turns the clock off and on again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off must start the updater with DISABLE_CLOCK; delivering that intent through
        // onStart leaves one alarm.
        Intent off = lastStarted(TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class);
        assertEquals("com.aws.action.prefix.DISABLE_CLOCK", off.getAction());
        service.onStart(off, 2);
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Screen on must record a CLOCK_UPDATE start; it isn't delivered, so the alarm count stays
        // at one.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.aws.action.prefix.CLOCK_UPDATE", lastStarted(TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class).getAction());

        // A clock update a minute on sets the clock alarm again but leaves the background alarm
        // due when it was; a sticky restart, which passes no intent, changes neither.
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Only one alarm remains after DISABLE_CLOCK, so index 0 is the background alarm and its
        // trigger time is the reference.
        long due = shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // One minute later a CLOCK_UPDATE and then a null intent, as a sticky restart delivers, go
        // to the same instance.
        service.onStartCommand(update, 0, 3);
        service.onStartCommand(null, 0, 4);
        // Two alarms again: the clock alarm is set anew while the null intent adds none.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Every alarm must be ELAPSED_REALTIME or still trigger at the saved time, so the
            // background alarm has not been moved.
            assertTrue(alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.triggerAtTime == due);
        }
    }

    /** The last start of a service of that class. */
    private Intent lastStarted(Class<?> service) {
        // Scans all recorded starts in order and keeps the last whose component names that class;
        // returns null when none matches, and skips starts without a component.
        Intent last = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName())) {
                last = started;
            }
        }
        return last;
    }
}
