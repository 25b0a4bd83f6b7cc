/*
 * Runs the widget data jobs against the test WeatherServer, starting each through the entry point
 * the program uses: WorkerManager calls, a directly enqueued worker, DataSyncService, JobScheduler
 * or DataManager. Each test places a widget with placeWidget, which returns that widget's
 * PreferencesManager, then starts a job. It polls with await until the expected values show up in
 * the preferences, the Room database, broadcast intents or WorkManager state. Tests that count
 * server-side records take the count before acting and compare against it, not against an absolute
 * size.
 */
package com.aws.android.tsunami;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.AppInstallEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.service.DataManager;
import com.aws.android.tsunami.service.DataSyncService;
import com.aws.android.tsunami.widget.OneByOneWidget;
import com.aws.android.tsunami.widget.TwoByTwoWidget;
import com.aws.android.tsunami.workers.ClientLoggingWorker;
import com.aws.android.tsunami.workers.PeriodicWorker;
import com.aws.android.tsunami.workers.ServerConfigWorker;
import com.aws.android.tsunami.workers.WorkerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import io.reactivex.schedulers.Schedulers;
import standin.WeatherServer;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.placeWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The data jobs against the weather server stand-in, each started the way the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class DataJobsTest {

    /**
     * The test server answers these coordinates with Seattle weather: 52.0 now, Light Rain, a
     * 55/46 day and two alerts, as hasSeattleWeather and the checks below expect.
     */
    private static final double SEATTLE_LAT = 47.6, SEATTLE_LON = -122.3;
    private Application app;
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestWidgetApplication.server();
        app = RuntimeEnvironment.getApplication();
        // Each test starts only once the configuration holds a non-empty live-data base URL; if
        // await gives up first, assertTrue fails the setup.
        assertTrue(await(() -> !ConfigManager.getInstance(app).getString("key_base_url_pulse_live_data", "").isEmpty()));
    }

    /**
     * Builds the input the widget jobs read: an empty "lid", latitude under "lat", longitude under
     * "long" and the widget id under the AppWidgetManager extra key. Callers pass the same id and
     * coordinates they gave placeWidget, so the input matches the placed widget.
     */
    private static Data widgetInput(int id, double lat, double lon) {
        return new Data.Builder().putString("lid", "").putDouble("lat", lat).putDouble("long", lon)
                .putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id).build();
    }

    private static boolean hasSeattleWeather(PreferencesManager prefs) {
        // The string literals sit on the left of equals, so a missing value fails the check
        // instead of throwing. The alert count defaults to -1, so an absent count never equals 2.
        // For the sixth forecast day (index 5) only its existence is checked.
        return "Seattle".equals(prefs.getString("key_city_name", null))
                && "52.0".equals(prefs.getString("key_current_temperature", null))
                && "Light Rain".equals(prefs.getString("key_temperature_desc", null))
                && "55.0".equals(prefs.getString("key_temperature_high", null))
                && prefs.getInt("key_pulse_alerts_count", -1) == 2
                && prefs.getString("key_forecast_day_range5", null) != null;
    }

    private List<WorkInfo> work(String tag) throws Exception {
        // Blocks on WorkManager's future for the tag's work infos. The list is empty when nothing
        // was enqueued under the tag, so callers that index get(0) rely on the job having been
        // enqueued already.
        return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
    }

    @Test
    public void syncAllStoresThePlacesWeatherAndRedrawsTheWidget() throws Exception {
        PreferencesManager prefs = placeWidget(7, OneByOneWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // syncAll runs the whole chain for widget 7. The test then checks three results in turn:
        // the preferences, the Room widget row linked to a Location, and an APPWIDGET_UPDATE
        // broadcast for id 7.
        WorkerManager.getInstance(app).syncAll(widgetInput(7, SEATTLE_LAT, SEATTLE_LON));

        assertTrue(await(() -> hasSeattleWeather(prefs)));
        // The range is built from doubles with the high first, giving "55.0 - 46.0" in Fahrenheit.
        assertEquals(55.0 + " - " + 46.0, prefs.getString("key_forecast_day_range0", null));
        DatabaseManager db = DatabaseManager.getInstance(app);
        // The row's location id is filled in asynchronously, so this polls.
        // onErrorReturnItem(false) turns any error from the lookup into false, so await keeps
        // polling instead of failing.
        assertTrue(await(() -> db.getWidget(7).map(widget -> widget.getLocationId() != null)
                .onErrorReturnItem(false).subscribeOn(Schedulers.io()).blockingGet()));
        // This is read only after the poll has seen a non-null location id, so getLocation gets a
        // real key.
        Widget widget = db.getWidget(7).subscribeOn(Schedulers.io()).blockingGet();
        Location location = db.getLocation(widget.getLocationId()).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals("Seattle", location.getCityName());
        assertTrue(await(() -> {
            // Scans every broadcast the Robolectric shadow recorded, since other updates can be in
            // the list too. Matching both the action and id 7 ties the match to this widget.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                        && intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == 7) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void metricForecastIsAskedInMetricUnits() throws Exception {
        PreferencesManager prefs = placeWidget(8, OneByOneWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // Clearing the Fahrenheit flag makes the forecast job return metric values. The same
        // Seattle day then reads "13.0 - 8.0" instead of "55.0 - 46.0".
        prefs.putBoolean("key_f_degree_selected", false);
        WorkerManager.getInstance(app).syncForecastData(widgetInput(8, SEATTLE_LAT, SEATTLE_LON));
        assertTrue(await(() -> prefs.getString("key_forecast_day_range0", null) != null));
        assertEquals(13.0 + " - " + 8.0, prefs.getString("key_forecast_day_range0", null));
    }

    @Test
    public void syncAllWidgetsAndPeriodicWorkerSyncEveryStoredWidget() throws Exception {
        PreferencesManager prefs = placeWidget(9, TwoByTwoWidget.class, SEATTLE_LAT, SEATTLE_LON);
        Widget widget = new Widget();
        widget.setWidgetId(9);
        // The row has to be stored because syncAllWidgets gets null input and is expected to find
        // widgets in the database. blockingGet makes the insert finish before the sync starts.
        DatabaseManager.getInstance(app).insertWidget(widget).subscribeOn(Schedulers.io()).blockingGet();

        WorkerManager.getInstance(app).syncAllWidgets(null);
        assertTrue(await(() -> hasSeattleWeather(prefs)));

        // Clearing and placing the widget again removes the Seattle values. The second await then
        // shows that PeriodicWorker itself filled them back in.
        prefs.clear();
        placeWidget(9, TwoByTwoWidget.class, SEATTLE_LAT, SEATTLE_LON);
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(PeriodicWorker.class).build());
        assertTrue(await(() -> hasSeattleWeather(prefs)));
    }

    @Test
    public void periodicWorkerWithNoWidgetsCancelsAllWork() throws Exception {
        // get(0) relies on startup having enqueued ServerConfigWorker. It must still be unfinished
        // here, so the CANCELLED state seen later can only come from PeriodicWorker, which finds
        // no stored widget.
        assertFalse(work(ServerConfigWorker.TAG).get(0).getState().isFinished());
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(PeriodicWorker.class).build());
        assertTrue(await(() -> work(ServerConfigWorker.TAG).get(0).getState() == WorkInfo.State.CANCELLED));
    }

    @Test
    public void locationUpdateMovesFollowMeWidgetsToTheNewPlace() throws Exception {
        PreferencesManager prefs = placeWidget(10, OneByOneWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // Widget 10 is marked follow-me both in its preferences and in its Room row. The config
        // then receives the new coordinates as strings.
        prefs.putBoolean("key_location_fml", true);
        Widget widget = new Widget();
        widget.setWidgetId(10);
        widget.setFML(true);
        DatabaseManager.getInstance(app).insertWidget(widget).subscribeOn(Schedulers.io()).blockingGet();
        ConfigManager.getInstance(app).putString("key_fml_location_lat", "52.52");
        ConfigManager.getInstance(app).putString("key_fml_location_long", "13.4");

        // The update carries only coordinates and no widget id. Berlin, zero alerts and the stored
        // latitude "52.52" show that widget 10 was found and moved.
        WorkerManager.getInstance(app).locationUpdate(new Data.Builder()
                .putDouble("lat", 52.52).putDouble("long", 13.4).build());
        assertTrue(await(() -> "Berlin".equals(prefs.getString("key_city_name", null))
                && prefs.getInt("key_pulse_alerts_count", -1) == 0));
        assertEquals("52.52", prefs.getString("key_location_lat", null));
    }

    @Test
    public void dataSyncServiceLoadsEveryPlacedWidget() throws Exception {
        PreferencesManager prefs = placeWidget(11, TwoByTwoWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // Creates the service and delivers one start command (flags 0, start id 1). Widget 11 must
        // get Seattle weather, and the last-sync time must be set above 0.
        Robolectric.buildService(DataSyncService.class).create().startCommand(0, 1);
        assertTrue(await(() -> hasSeattleWeather(prefs)));
        assertTrue(ConfigManager.getInstance(app).getLong("key_last_sync_time", 0) > 0);
    }

    @Test
    public void jobServicesAreDeclaredForTheJobScheduler() throws Exception {
        for (Class<?> service : new Class<?>[] {com.aws.android.tsunami.service.DownloadJobService.class,
                com.aws.android.tsunami.service.RefreshWidgetJobService.class}) {
            // JobScheduler only binds services protected by BIND_JOB_SERVICE. The permission is
            // read from the manifest through the package manager for both services.
            assertEquals("android.permission.BIND_JOB_SERVICE", app.getPackageManager()
                    .getServiceInfo(new ComponentName(app, service), 0).permission);
        }
        // Scheduling for widget 12 must leave a pending job with id 888 whose extras carry 12
        // under "appWidgetId".
        com.aws.android.tsunami.service.DownloadJobService.scheduleJob(app, 12);
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        assertEquals(12, scheduler.getPendingJob(888).getExtras().getInt("appWidgetId"));
    }

    @Test
    public void serverConfigWorkerSavesTheDownloadedConfig() throws Exception {
        ConfigManager config = ConfigManager.getInstance(app);
        // LocalConfigWorker has to finish before the clog URL is cleared. The URL the test then
        // waits for, the server base URL plus "clog", must come from the ServerConfigWorker run it
        // enqueues.
        assertTrue(await(() -> work("LocalConfigWorker").get(0).getState().isFinished()));
        config.putString("key_clog_url", "");
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(ServerConfigWorker.class).build());
        assertTrue(await(() -> (server.baseUrl() + "clog").equals(config.getString("key_clog_url", ""))));
    }

    @Test
    public void registrationStoresTheInstanceIdAndLoggedEventsReachTheServer() throws Exception {
        // The registration list grows across the run, so success means exactly one more than this
        // count.
        int registered = server.registrations().size();
        WorkerManager.getInstance(app).register(new Data.Builder().putString("installGuid", "guid")
                .putString("pushToken", "token").putString("installCountry", "US").build());
        ConfigManager config = ConfigManager.getInstance(app);
        assertTrue(await(() -> config.getBoolean("key_app_registration_complete", false)));
        assertEquals(registered + 1, server.registrations().size());
        assertFalse(config.getString("key_app_instance_id", "").isEmpty());
        // Registration must also enqueue ClientLoggingWorker; the poll waits until work under its
        // tag exists.
        assertTrue(await(() -> !work(ClientLoggingWorker.TAG).isEmpty()));

        ClientLoggingHelper.logEvent(app, new AppInstallEvent());
        DatabaseManager db = DatabaseManager.getInstance(app);
        // The install event joins events already queued, so at least two stored events are
        // expected.
        assertTrue(await(() -> db.getAllEvents().subscribeOn(Schedulers.io()).blockingGet().size() >= 2));
        int logged = server.loggedEvents().size();
        // Posts that fail keep the events for the next run.
        String clogUrl = config.getString("key_clog_url", "");
        // The working URL is saved first so it can be restored for the retry. In between,
        // ClientLoggingWorker posts to the server's no-clog path.
        config.putString("key_clog_url", server.baseUrl() + "no-clog");
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(ClientLoggingWorker.class).build());
        // Passes only if await reports that the events table never emptied during its wait.
        assertFalse(await(() -> db.getAllEvents().subscribeOn(Schedulers.io()).blockingGet().isEmpty()));
        config.putString("key_clog_url", clogUrl);
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(ClientLoggingWorker.class).build());
        assertTrue(await(() -> db.getAllEvents().subscribeOn(Schedulers.io()).blockingGet().isEmpty()));
        // Only events logged after the count taken before the retries are checked. They must
        // include "app.install" and the stored instance id.
        List<String> events = server.loggedEvents().subList(logged, server.loggedEvents().size());
        assertTrue(events.toString(), events.toString().contains("app.install"));
        assertTrue(events.toString().contains(config.getString("key_app_instance_id", "")));
    }

    @Test
    public void serverErrorStoresNoWeather() throws Exception {
        PreferencesManager prefs = placeWidget(13, OneByOneWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // The server answers the next request with status 500. The live-data job, tagged with its
        // name plus widget id 13, must finish without storing a current temperature.
        server.failNext(500);
        WorkerManager.getInstance(app).syncLiveData(widgetInput(13, SEATTLE_LAT, SEATTLE_LON));
        assertTrue(await(() -> work("PulseLiveDataWorker13").get(0).getState().isFinished()));
        assertNull(prefs.getString("key_current_temperature", null));
    }

    @Test
    public void placeFarFromAnyStationStoresNoLocationOrStation() throws Exception {
        PreferencesManager prefs = placeWidget(14, OneByOneWidget.class, 0.0, -30.0);
        // Coordinates 0.0, -30.0 are far from any station. Both the location and the station jobs
        // must finish without storing a city or a station id.
        WorkerManager.getInstance(app).syncAll(widgetInput(14, 0.0, -30.0));
        assertTrue(await(() -> work("PulseLocationWorker14").get(0).getState().isFinished()
                && work("PulseStationDataWorker14").get(0).getState().isFinished()));
        assertNull(prefs.getString("key_city_name", null));
        assertNull(prefs.getString("key_pulse_station_id", null));
    }

    @Test
    public void noNetworkFetchesNothing() throws Exception {
        PreferencesManager prefs = placeWidget(15, OneByOneWidget.class, SEATTLE_LAT, SEATTLE_LON);
        // A null active network makes the device look offline to the code under test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DataManager.getInstance(app).loadData(15, "");
        // There is no job state to poll, so the test waits a fixed second, then runs the main
        // looper's pending tasks before checking that nothing was stored.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(prefs.getString("key_city_name", null));
        assertNull(prefs.getString("key_current_temperature", null));
    }
}
