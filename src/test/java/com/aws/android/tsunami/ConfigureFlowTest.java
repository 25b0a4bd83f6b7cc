/*
 * Drives the widget configure flow under Robolectric: a test binds a widget id to a provider,
 * opens WidgetConfigureActivity as the home screen would, and steps through its ViewFlipper pages
 * (terms 0, location 1, settings 2). Child screens started for a result are built from the
 * recorded intent, and their result is fed back to the caller, so each startedForResult is paired
 * with one returnResult. Assertions read per-widget and app-wide PreferencesManager values,
 * ConfigManager flags, DatabaseManager rows and requests seen by the weather server. Other tests
 * cover the terms, web and chooser screens, boot and package-added broadcasts, and location
 * updates sent through a PendingIntent. setUp waits for the base URL config, and the After hook
 * waits for background work and the main looper to settle.
 */
package com.aws.android.tsunami;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.aws.android.tsunami.activity.AddLocationActivity;
import com.aws.android.tsunami.activity.ConfigUrlChooserActivity;
import com.aws.android.tsunami.activity.GoogleTNCActivity;
import com.aws.android.tsunami.activity.TNCActivity;
import com.aws.android.tsunami.activity.WebViewActivity;
import com.aws.android.tsunami.activity.WidgetConfigureActivity;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.constants.Constants;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.location.LocationUpdatesBroadcastReceiver;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.receivers.WidgetBroadcastReceiver;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.service.DataSyncService;
import com.aws.android.tsunami.synchronizedupdate.TsunamiBackgroundUpdater;
import com.aws.android.tsunami.widget.OneByOneWidget;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.TwoByOneWidget;
import com.aws.android.tsunami.widget.TwoByTwoWidget;
import com.aws.android.tsunami.workers.ClientLoggingWorker;
import com.aws.android.tsunami.workers.PeriodicWorker;
import com.aws.android.tsunami.workers.ServerConfigWorker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import standin.WeatherServer;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The configure/onboarding flow as a user goes through it when adding a widget, the terms and web
 * screens, and the receivers and location updates around the widgets, against the weather server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class ConfigureFlowTest {

    /**
     * Set again in setUp for each test, since Robolectric gives every test a new application.
     */
    private Application app;
    private WeatherServer server;
    private ConfigManager config;

    @Before
    public void setUp() throws Exception {
        server = TestWidgetApplication.server();
        app = RuntimeEnvironment.getApplication();
        config = ConfigManager.getInstance(app);
        // Each test needs the loaded configuration, so setUp blocks until key_base_url is
        // non-empty; while the key is missing the empty default keeps the condition false.
        assertTrue(await(() -> !config.getString("key_base_url", "").isEmpty()));
    }

    /**
     * Work a test starts (syncs, registration, location updates) goes on writing through the app's
     * singletons after it; it is let finish here, so it does not land in the next test's app.
     */
    @After
    public void letStartedWorkFinish() throws Exception {
        // These three kinds of work stay enqueued between runs, so enqueued work with one of their
        // names is tolerated; any other enqueued work, or any running work, keeps the wait going.
        List<String> periodic = Arrays.asList(PeriodicWorker.class.getName(), ServerConfigWorker.class.getName(),
                ClientLoggingWorker.class.getName());
        // Only running and enqueued work is fetched; work that succeeded, failed or was cancelled
        // is ignored.
        WorkQuery active = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED)).build();
        assertTrue(await(() -> {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfos(active).get()) {
                // WorkManager tags each request with its worker's class name, so tags disjoint
                // from the list mean the work is none of the three periodic kinds.
                if (work.getState() == WorkInfo.State.RUNNING || Collections.disjoint(work.getTags(), periodic)) return false;
            }
            return true;
        }));
        // The loop ends only after five checks in a row, 50 ms apart, find the main looper idle; a
        // queued message resets the count to zero, so posts made by background threads as they
        // finish are drained too.
        for (int quiet = 0; quiet < 5; ) {
            Thread.sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The home screen binds the id to the provider and starts the provider's configure activity. */
    private WidgetConfigureActivity addWidget(int id, Class<?> provider) {
        // Binding through the shadow manager does what a host does when it places the widget,
        // after which getAppWidgetInfo returns the provider's metadata with its configure
        // component.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        ComponentName configure = AppWidgetManager.getInstance(app).getAppWidgetInfo(id).configure;
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs the activity through create and resume, so its first page is showing when
        // this returns.
        return Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int viewId) {
        // performClick returns true only when a click listener ran, so a view that is present but
        // has no listener fails here.
        assertTrue(activity.findViewById(viewId).performClick());
    }

    private static int page(WidgetConfigureActivity configure) {
        return ((ViewFlipper) configure.findViewById(R.id.viewFlipper)).getDisplayedChild();
    }

    /** Starts the activity the caller asked a result of, as Android would. */
    private static <T extends Activity> T startedForResult(Activity caller, Class<T> type) {
        // peek leaves the request queued so returnResult can take it later; the class-name check
        // stops the wrong screen from being built from another pending request.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The child gets the exact intent the caller sent, so its extras reach it as in a real
        // start.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to its caller. */
    private static void returnResult(Activity caller, Activity finished) {
        // Only a finished child has a result to deliver, so this fails early if the click did not
        // close it.
        assertTrue(finished.isFinishing());
        // Unlike the peek in startedForResult, this call removes the request, so requests are
        // consumed in the order they were made.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // receiveResult finds the request code for that intent and calls the caller's
        // onActivityResult with the child's result code and data.
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Full terms round trip: agree opens TNCActivity for a result, accept closes it, and the
     * result goes back to the configure screen.
     */
    private static void acceptTerms(WidgetConfigureActivity configure) {
        click(configure, R.id.agreeButton);
        TNCActivity terms = startedForResult(configure, TNCActivity.class);
        click(terms, R.id.accept);
        returnResult(configure, terms);
    }

    /**
     * Android's delivery of a broadcast to the receivers whose manifest filters match it: a new
     * instance of each gets onReceive. Robolectric registers manifest receivers by their actions
     * only, without their data schemes, so a sent PACKAGE_ADDED with its package: data reaches none.
     */
    private List<ResolveInfo> deliverToManifestReceivers(Intent intent) throws Exception {
        // Flags 0 asks for no extra filtering; the list is returned so callers can assert which
        // receivers matched.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Each match is built by reflection through its no-arg constructor and called
        // synchronously on the test thread with the application context.
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        return receivers;
    }

    private PreferencesManager prefs(int id) {
        // Per-widget preferences are opened by the widget id as a decimal string, e.g. 31 gives
        // "31".
        return PreferencesManager.getInstance(app, String.valueOf(id));
    }

    /**
     * A finished configuration must end with RESULT_OK and echo the widget id; the -1 default
     * makes a missing extra fail instead of matching.
     */
    private static void assertConfigured(WidgetConfigureActivity configure, int id) {
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void addingAWidgetTakesTheUserThroughTermsSearchAndSettingsThenSyncsIt() throws Exception {
        // Counting first lets the later check expect exactly one new registration, whatever came
        // before.
        int registered = server.registrations().size();
        WidgetConfigureActivity configure = addWidget(31, Tsunami4x3ClockWidget.class);
        assertEquals(0, page(configure));
        // A new user starts on the terms page, where Next is not shown.
        assertEquals(View.GONE, configure.findViewById(R.id.nextButton).getVisibility());

        acceptTerms(configure);
        PreferencesManager appPrefs = PreferencesManager.getInstance(app, "");
        // Accepting stores both the terms and the privacy flags in the app-wide preferences.
        assertTrue(appPrefs.getBoolean("key_tc_accepted", false) && appPrefs.getBoolean("key_pp_accepted", false));
        assertEquals(1, page(configure));
        // Next stays disabled on the location page until a location is chosen.
        assertFalse(configure.findViewById(R.id.nextButton).isEnabled());

        click(configure, R.id.search);
        AddLocationActivity search = startedForResult(configure, AddLocationActivity.class);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Berl");
        RecyclerView matches = search.findViewById(R.id.search_matches_recycler_view);
        // Results arrive asynchronously from the server, so the single row is awaited.
        assertTrue(await(() -> matches.getChildCount() == 1));
        // Clearing the field and typing the same text searches again.
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("");
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Berl");
        // The repeated search updates both the layout's visibility and the rows asynchronously, so
        // each is awaited.
        assertTrue(await(() -> search.findViewById(R.id.search_matches_layout).getVisibility() == View.VISIBLE));
        assertTrue(await(() -> matches.getChildCount() == 1));
        TextView match = matches.getChildAt(0).findViewById(R.id.search_match_text_view);
        assertEquals("Berlin, Berlin, DE", match.getText().toString());
        // Clicking the match finishes the search screen with that location as its result; once
        // returned, Next becomes enabled.
        match.performClick();
        returnResult(configure, search);
        assertTrue(configure.findViewById(R.id.nextButton).isEnabled());

        click(configure, R.id.nextButton);
        // Next from the location page shows the settings page at index 2.
        assertEquals(2, page(configure));
        ((RadioGroup) configure.findViewById(R.id.radioUnits)).check(R.id.radioCelsius);
        ((Spinner) configure.findViewById(R.id.transparencySpinner)).setSelection(2);
        // The date switch row is expected to show for the 4x3 clock provider.
        assertEquals(View.VISIBLE, configure.findViewById(R.id.show_date_switch_layout).getVisibility());
        // Clicking these two images turns the date/time and five-day forecast options off, which
        // the later check on both keys relies on.
        click(configure, R.id.show_date_time_image);
        click(configure, R.id.show_five_days_forecast_image);
        // Next on the settings page saves everything and finishes the activity.
        click(configure, R.id.nextButton);

        assertConfigured(configure, 31);
        PreferencesManager prefs = prefs(31);
        assertEquals("52.52", prefs.getString("key_location_lat", null));
        assertEquals("13.405", prefs.getString("key_location_long", null));
        // key_location_fml is false for a searched location; the true default makes a missing key
        // fail.
        assertFalse(prefs.getBoolean("key_location_fml", true));
        // Celsius was picked, so the Fahrenheit flag must be stored false.
        assertFalse(prefs.getBoolean("key_f_degree_selected", true));
        // Spinner position 2 is saved as 3, one above the index.
        assertEquals(3, prefs.getInt("key_transparency_selected", 0));
        // Both defaults are true, so this passes only when both keys are stored false.
        assertFalse(prefs.getBoolean("key_show_date_time_alarm", true) || prefs.getBoolean("key_show_five_days_forecast", true));
        assertTrue(prefs.getBoolean("key_configuration_done", false));
        // Finishing the flow marks onboarding complete, which the later tests set directly to
        // start on the location page.
        assertTrue(config.getBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, false));
        // Registration with the server happens in the background after saving, so it is awaited.
        assertTrue(await(() -> server.registrations().size() == registered + 1));
        // The sync that follows writes conditions, city name and the first forecast day into this
        // widget's preferences; all three are awaited together.
        assertTrue(await(() -> "Fog".equals(prefs.getString("key_temperature_desc", null))
                && "Berlin".equals(prefs.getString("key_city_name", null))
                && prefs.getString("key_forecast_day_range0", null) != null));
    }

    @Test
    public void declinedTermsKeepTheWelcomePageAndTheResultCanceled() {
        // Declining must leave onboarding where it was.
        WidgetConfigureActivity configure = addWidget(32, OneByOneWidget.class);
        click(configure, R.id.agreeButton);
        TNCActivity terms = startedForResult(configure, TNCActivity.class);
        click(terms, R.id.decline);
        returnResult(configure, terms);
        assertEquals(0, page(configure));
        assertFalse(PreferencesManager.getInstance(app, "").getBoolean("key_tc_accepted", false));
        // The result stays RESULT_CANCELED carrying the widget id, which tells the host not to
        // place the widget if the user leaves now.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertEquals(32, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void aSavedLocationPickedFromTheSpinnerBecomesTheWidgetsLocation() throws Exception {
        // Two saved locations are inserted before the screen opens, so the spinner should offer
        // exactly two.
        for (String[] place : new String[][] {{"loc-sea", "Seattle", "47.6062", "-122.3321"},
                {"loc-nyc", "New York", "40.7128", "-74.006"}}) {
            PulseLocation location = new PulseLocation();
            location.setLocationID(place[0]);
            location.setCityName(place[1]);
            location.setDisplayCompositeName(place[1]);
            location.setLa(Double.valueOf(place[2]));
            location.setLo(Double.valueOf(place[3]));
            // The insert runs on the io scheduler, and blockingAwait makes sure the rows exist
            // before the screen reads them.
            DatabaseManager.getInstance(app).insertLocation(location).subscribeOn(Schedulers.io()).blockingAwait();
        }
        // A user who went through onboarding with an earlier widget starts on the location page.
        config.putBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, true);
        WidgetConfigureActivity configure = addWidget(33, TwoByOneWidget.class);
        // With onboarding complete the flow opens on the location page.
        assertEquals(1, page(configure));
        Spinner saved = configure.findViewById(R.id.locationsListSpinner);
        // The adapter is filled asynchronously from the database, so its count is awaited.
        assertTrue(await(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 2));
        assertEquals(View.VISIBLE, configure.findViewById(R.id.locations_list_spinner_layout).getVisibility());
        // Index 1 picks the second inserted place, New York, as the later assertions expect.
        saved.setSelection(1);
        // The first Next leaves the location page and the second saves from the settings page with
        // its defaults.
        click(configure, R.id.nextButton);
        click(configure, R.id.nextButton);

        assertConfigured(configure, 33);
        assertEquals("loc-nyc", prefs(33).getString("key_location_id", null));
        assertEquals("40.7128", prefs(33).getString("key_location_lat", null));
        assertEquals("New York", prefs(33).getString("key_city_name", null));
    }

    @Test
    public void followMeWidgetTakesTheDeviceLocationAndMovesWithLocationUpdates() throws Exception {
        // Coordinates stored by earlier updates. No Google Play services here: the fused client's
        // last-location task fails and the screen takes these.
        config.putString("key_fml_location_lat", "47.6");
        config.putString("key_fml_location_long", "-122.3");
        config.putBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, true);
        WidgetConfigureActivity configure = addWidget(34, TwoByTwoWidget.class);
        // Enabling the device location first asks for the fine location permission.
        click(configure, R.id.enableLocation);
        ShadowActivity.PermissionsRequest asked = shadowOf(configure).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric shows no dialog, so the grant is recorded on the shadow application and the
        // callback is called by hand with the request's own code.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        configure.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Next is awaited because the location lookup finishes after the permission callback.
        assertTrue(await(() -> configure.findViewById(R.id.nextButton).isEnabled()));
        click(configure, R.id.nextButton);
        click(configure, R.id.nextButton);

        assertConfigured(configure, 34);
        PreferencesManager prefs = prefs(34);
        assertTrue(prefs.getBoolean("key_location_fml", false));
        // A device-location widget stores the fixed FML_LOCATION_ID instead of a place id.
        assertEquals(Constants.FML_LOCATION_ID, prefs.getString("key_location_id", null));
        assertTrue(config.getBoolean(ConfigManager.KEY_FML_ENABLED, false));
        // The stored 47.6 and -122.3 coordinates are expected to resolve to Seattle through the
        // server.
        assertTrue(await(() -> "Seattle".equals(prefs.getString("key_city_name", null))));
        // onErrorReturnItem(false) turns a failed lookup, such as a row not yet written, into
        // false, so await keeps polling.
        assertTrue(await(() -> DatabaseManager.getInstance(app).getWidget(34).map(Widget::isFML)
                .onErrorReturnItem(false).subscribeOn(Schedulers.io()).blockingGet()));

        // The fused location provider delivers an update through the PendingIntent it was given.
        PendingIntent updates = PendingIntent.getBroadcast(app, 0,
                new Intent(app, LocationUpdatesBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE only returns an existing PendingIntent, so non-null shows the flow
        // registered this receiver with request code 0.
        assertNotNull(updates);
        Location berlin = new Location("fused");
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.4);
        Intent result = new Intent();
        // The result is packed as safe-parcelable bytes under this extra, as the fused provider
        // sends it, so the receiver's extraction finds it.
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Collections.singletonList(berlin)),
                result, "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
        // Sending runs the receiver with the result intent's extras merged into the registered
        // intent.
        updates.send(app, 0, result);
        // The update should move both the stored device location and the widget's coordinates to
        // 52.52 and refresh the city.
        assertTrue(await(() -> "Berlin".equals(prefs.getString("key_city_name", null))));
        assertEquals("52.52", config.getString("key_fml_location_lat", null));
        assertEquals("52.52", prefs.getString("key_location_lat", null));
    }

    @Test
    public void aBlankSearchSearchesNothingAndBackLeavesTheLocationUnset() throws Exception {
        config.putBoolean(ConfigManager.KEY_ON_BOARDING_COMPLETE, true);
        WidgetConfigureActivity configure = addWidget(35, OneByOneWidget.class);
        click(configure, R.id.search);
        AddLocationActivity search = startedForResult(configure, AddLocationActivity.class);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("   ");
        // There is no change to await, so the test sleeps long enough for any delayed search to
        // run, then drains the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Whitespace-only text must leave the matches hidden and the search screen open.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_matches_layout).getVisibility());
        assertFalse(search.isFinishing());
        // Back finishes the search screen, and its result leaves the configure screen on the
        // location page with Next disabled.
        click(search, R.id.back_image_button);
        returnResult(configure, search);
        assertEquals(1, page(configure));
        assertFalse(configure.findViewById(R.id.nextButton).isEnabled());
    }

    @Test
    public void termsScreenOpensTheTermsUrlAndTheGoogleTerms() throws Exception {
        WidgetConfigureActivity configure = addWidget(36, OneByOneWidget.class);
        click(configure, R.id.agreeButton);
        TNCActivity terms = startedForResult(configure, TNCActivity.class);
        // The terms URL arrives as an intent extra and must not be empty.
        String url = terms.getIntent().getStringExtra(TNCActivity.INTENT_EXTRA_TNC_URL);
        assertFalse(url.isEmpty());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.accept).getVisibility());

        TextView link = terms.findViewById(R.id.tnc_view_tou);
        // The first ClickableSpan in the terms-of-use text is clicked directly, since performClick
        // on the TextView does not reach its spans.
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        spans[0].onClick(link);
        Intent browser = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The span must open the same URL that was passed to the terms screen.
        assertEquals(Uri.parse(url), browser.getData());

        click(terms, R.id.tnc_google);
        Intent google = shadowOf(terms).getNextStartedActivity();
        assertEquals(GoogleTNCActivity.class.getName(), google.getComponent().getClassName());
        GoogleTNCActivity googleTerms = Robolectric.buildActivity(GoogleTNCActivity.class, google).setup().get();
        TextView text = googleTerms.findViewById(R.id.google_tnc_text);
        // The Google terms text loads asynchronously, so its opening words are awaited.
        assertTrue(await(() -> text.getText().toString().startsWith("Google API Terms of Service")));
        click(googleTerms, R.id.close_button);
        assertTrue(googleTerms.isFinishing());
    }

    @Test
    public void webViewLoadsItsUrlAndConfigUrlChooserShowsItsLayout() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", server.baseUrl() + "legal/terms");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow WebView records the last URL it was asked to load without fetching it.
        assertEquals(server.baseUrl() + "legal/terms",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        ConfigUrlChooserActivity chooser = Robolectric.buildActivity(ConfigUrlChooserActivity.class).setup().get();
        ViewGroup content = chooser.findViewById(android.R.id.content);
        // The chooser's message is expected as the first child of its root layout.
        TextView message = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(chooser.getString(R.string.config_url_chooser_message), message.getText().toString());
    }

    @Test
    public void bootCompletedStartsTheSyncServiceAndThePeriodicWorker() throws Exception {
        // Periodic work is cancelled first, so an ENQUEUED entry found later must come from the
        // boot broadcast; get() waits until cancelling is done.
        WorkManager.getInstance(app).cancelAllWorkByTag(PeriodicWorker.TAG).getResult().get();
        // Cleared so only services started by the boot broadcast are counted.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The old version's background updater starts its service on boot too.
        List<String> started = new ArrayList<>();
        // started grows on every poll and may hold duplicates; that is harmless, as only contains
        // is used.
        assertTrue(await(() -> {
            for (Intent service : shadowOf(app).getAllStartedServices()) {
                started.add(service.getComponent().getClassName());
            }
            return started.contains(DataSyncService.class.getName());
        }));
        // Checked after the first await, so this relies on both services being started by then.
        assertTrue(started.contains(TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class.getName()));
        assertTrue(await(() -> {
            for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosByTag(PeriodicWorker.TAG).get()) {
                if (work.getState() == WorkInfo.State.ENQUEUED) return true;
            }
            return false;
        }));
    }

    @Test
    public void companionAppInstalledRedrawsThePlacedWidgets() throws Exception {
        // Binding the id and inserting a Widget row with it give the receiver a placed widget to
        // find.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(38, new ComponentName(app, OneByOneWidget.class));
        Widget widget = new Widget();
        widget.setWidgetId(38);
        DatabaseManager.getInstance(app).insertWidget(widget).subscribeOn(Schedulers.io()).blockingGet();
        // Earlier broadcasts are cleared so only those sent in reaction to the install are seen.
        shadowOf(app).clearBroadcastIntents();
        // Delivered by hand, since the package data keeps Robolectric from routing this broadcast.
        List<ResolveInfo> receivers = deliverToManifestReceivers(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.aws.android")));
        assertEquals(WidgetBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // An ACTION_APPWIDGET_UPDATE for id 38 is awaited, since it may be sent from another
        // thread.
        assertTrue(await(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())
                        && sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == 38) return true;
            }
            return false;
        }));
    }
}
