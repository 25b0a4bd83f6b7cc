/*
 * Drives the app under Robolectric for one run: start picks the launcher activity or a named
 * activity, service or widget provider, and hands it to a helper that acts as a user or the system
 * would, then returns the view to record. The helpers send intents or click views, idle the main
 * looper so queued work runs, and poll with await until the app's background work has written its
 * results. answer hands activity results back to their callers, and printTexts and screenshot
 * record what the returned view shows. Classes that isOld accepts need startOldApp to have run
 * before their helper.
 */
package com.aws.android.tsunami;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aws.android.lib.location.AddLocationFromSuggestionActivity;
import com.aws.android.lib.location.EditLocationActivity;
import com.aws.android.lib.location.LocationListActivity;
import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.widget.WidgetEditActivity;
import com.aws.android.tsunami.activity.TsunamiWeatherActivity;
import com.aws.android.tsunami.clock.ClockPackageChooserActivity;
import com.aws.android.tsunami.clock.ClockPackageFinderActivity;
import com.aws.android.tsunami.preferences.TsunamiPreferencesActivity;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.synchronizedupdate.TsunamiBackgroundUpdater;
import com.aws.android.tsunami.widget.Tsunami4x3ClockWidget;
import com.aws.android.tsunami.widget.TsunamiWidgetLauncher;
import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.LocationRequest;
import com.aws.me.lib.request.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the Application, then the launcher activity, or the activity
 * or widget provider named by -Dstart=ClassName, with the weather server stand-in answering.
 * Prints the texts shown and saves target/start/screenshot.png.
 * Run: mvn -B test -Pstart [-Dstart=...] [-Dplace=...]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class, qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Prints the base URL of the server TestWidgetApplication answers requests from.
        System.out.println("[start] weather server stand-in: " + TestWidgetApplication.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getSuperclass().getName());
        String target = System.getProperty("start", "");
        View view;
        // An empty -Dstart resolves this package's launcher activity and starts it with the launch
        // intent.
        if (target.isEmpty()) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            view = startActivity(Class.forName(info.activityInfo.name), launch);
        } else {
            // A name with a dot is used as the full class name; otherwise find looks it up in the
            // manifest, so -Dstart=LocatorService works without a package.
            Class<?> cls = Class.forName(target.contains(".") ? target : find(app, target));
            // Widget providers take the home-screen path and never run startOldApp.
            if (AppWidgetProvider.class.isAssignableFrom(cls)) {
                view = addWidget(app, cls);
            } else {
                // startOldApp runs before all the branches below, so each of them sees the command
                // it fetched, not only startOldScreen.
                if (isOld(cls)) {
                    startOldApp();
                }
                // These special classes are checked before the general isOld case because they
                // would pass isOld too.
                if (cls == LocatorService.class) {
                    view = locate(app);
                } else if (cls == AddLocationFromSuggestionActivity.class || cls == EditLocationActivity.class) {
                    view = addSuggestedPlace(app);
                } else if (cls == TsunamiBackgroundUpdater.class) {
                    view = runBackgroundUpdater(app);
                } else if (isOld(cls)) {
                    view = startOldScreen(app, cls);
                } else {
                    // Only classes isOld rejects reach this plain start with an empty intent.
                    view = startActivity(cls, new Intent());
                }
            }
        }
        // Helpers with nothing to show, or that took their own screenshot, return null and skip
        // this.
        if (view != null) {
            printTexts(view);
            screenshot(view, new File("target/start/screenshot.png"));
        }
    }

    /** The activity or receiver the manifest declares under that simple name. */
    private static String find(Application app, String simpleName) throws Exception {
        // Activities and receivers come from one lookup and services from a second; they are
        // searched in that order and the first match wins.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS);
        PackageInfo services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ComponentInfo[] components : new ComponentInfo[][] {info.activities, info.receivers, services.services}) {
            for (ComponentInfo component : components) {
                // Matching on a dot plus the simple name rules out suffix matches: "ClockWidget"
                // finds "x.ClockWidget" but not "x.Tsunami4x3ClockWidget".
                if (component.name.endsWith("." + simpleName)) {
                    return component.name;
                }
            }
        }
        throw new IllegalArgumentException("no activity or widget provider named " + simpleName);
    }

    /**
     * An older-version screen runs inside the old app: its launcher Tsunami first, with the
     * command URL pointed at the stand-in in SetBackendActivity; then the command is fetched, as
     * the first request of the old code would fetch it.
     */
    private static boolean isOld(Class<?> cls) {
        // False only for classes in the activity package whose simple name does not start with
        // "Tsunami"; any class in another package is true.
        return !cls.getPackage().getName().equals("com.aws.android.tsunami.activity")
                || cls.getSimpleName().startsWith("Tsunami");
    }

    private static void startOldApp() throws Exception {
        TestWidgetApplication.startOldApp("command");
        System.out.println("[start] old launcher Tsunami started; command URL set in SetBackendActivity: "
                + PreferencesManager.getManager().getConfigurationURL());
        // Fetching the command here lets the print show its stored id, its live URL and how many
        // layers the preferences now offer.
        Command command = DataManager.getManager().getCommand();
        System.out.println("[start] command fetched: id=" + new Storage("command.txt").getString("command")
                + ", live data at " + command.get("LiveParser") + ", layers " + PreferencesManager.getManager().getPossibleLayers().length);
    }

    @SuppressWarnings("unchecked")
    private static View startActivity(Class<?> cls, Intent intent) {
        // setClassName points the intent at cls; setup runs create, start and resume, and visible
        // attaches the window so the decor view can be measured and drawn.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) cls,
                intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName()))
                .setup().visible().get();
        System.out.println("[start] activity: " + cls.getName() + " title=" + activity.getTitle());
        return activity.getWindow().getDecorView();
    }

    /**
     * Adds a widget as the home screen does: binds an id, asks the provider to draw it, then opens
     * the provider's configure activity, which is gone through as a user would (terms, a place
     * searched by name from -Dplace=..., settings, Done). Shows the widget after the first sync.
     */
    private static View addWidget(Application app, Class<?> provider) throws Exception {
        // The device's wall clock shows the real time, as a phone's does, so the clocks show it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Widget id is fixed at 1; startOldScreen passes the same id.
        int id = 1;
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // Idling runs the update broadcast and whatever the provider posts, so getViewFor returns
        // the drawn views.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] widget " + id + " added: " + provider.getName());
        printTexts(widgets.getViewFor(id));

        // The configure activity comes from the provider's widget info, as a launcher reads it.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(manager.getAppWidgetInfo(id).configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(configure.getComponent().getClassName()).asSubclass(Activity.class), configure).setup();
        Activity activity = screen.get();
        System.out.println("[start] configure screen: " + activity.getClass().getName());
        // The terms step runs only when the agree button is shown; clicking it starts the terms
        // activity for a result, which answer runs and returns.
        if (activity.findViewById(R.id.agreeButton).isShown()) {
            activity.findViewById(R.id.agreeButton).performClick();
            Activity terms = answer(activity, activity2 -> activity2.findViewById(R.id.accept).performClick());
            System.out.println("[start] terms accepted in " + terms.getClass().getSimpleName());
        }
        String place = System.getProperty("place", "Seattle");
        activity.findViewById(R.id.search).performClick();
        // A one-element array lets the lambda record whether a match appeared.
        boolean[] found = {false};
        answer(activity, search -> {
            ((EditText) search.findViewById(R.id.search_edit_text)).setText(place);
            RecyclerView matches = search.findViewById(R.id.search_matches_recycler_view);
            // await polls until the results list fills and returns false if it never does.
            found[0] = await(() -> matches.getChildCount() > 0);
            if (!found[0]) {
                // The user finds nothing to pick and goes back.
                System.out.println("[start] search \"" + place + "\": nothing found");
                return;
            }
            System.out.println("[start] search " + place + ": " + ((TextView) matches.getChildAt(0)
                    .findViewById(R.id.search_match_text_view)).getText());
            matches.getChildAt(0).findViewById(R.id.search_match_text_view).performClick();
        });
        // With no place chosen, the configure screen itself is returned for the screenshot.
        if (!found[0]) {
            System.out.println("[start] no place chosen: Next stays "
                    + (activity.findViewById(R.id.nextButton).isEnabled() ? "enabled" : "disabled")
                    + ", configure result " + shadowOf(activity).getResultCode());
            return screen.visible().get().getWindow().getDecorView();
        }
        // Next is clicked twice, once for each step left after the place, then the result code the
        // screen set is printed.
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        System.out.println("[start] configure result " + shadowOf(activity).getResultCode()
                + (activity.isFinishing() ? ", screen closed" : ""));

        String widgetId = String.valueOf(id);
        // The wait ends once the sync has written this widget's alerts count (the default -1 means
        // not yet) and its forecast and temperature keys.
        await(() -> app.getSharedPreferences("tsunami", Context.MODE_PRIVATE).getInt("key_pulse_alerts_count_" + widgetId, -1) >= 0
                && app.getSharedPreferences("tsunami", Context.MODE_PRIVATE).contains("key_forecast_day_range5_" + widgetId)
                && app.getSharedPreferences("tsunami", Context.MODE_PRIVATE).contains("key_temperature_desc_" + widgetId));
        // A second update broadcast redraws the widget from the synced data.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] widget " + id + " after the first sync:");
        // On a home screen: attached to a window, so TextClocks tick, and as wide as the cells its
        // minimum width asks for (n cells for 70n - 30 dp) on a phone's grid of 80dp cells.
        FrameLayout home = new FrameLayout(app);
        // A bare activity hosts the FrameLayout so the widget view is attached to a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(home);
        float density = app.getResources().getDisplayMetrics().density;
        // minWidth is in pixels, so it is turned into dp first: at xhdpi density 2, 500 px is 250
        // dp, (250 + 30) / 70 = 4 cells, and the width becomes 4 * 80 * 2 = 640 px.
        int cells = (int) ((manager.getAppWidgetInfo(id).minWidth / density + 30) / 70);
        home.addView(widgets.getViewFor(id), new FrameLayout.LayoutParams(
                (int) (cells * 80 * density), FrameLayout.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The widget view is home's only child.
        return home.getChildAt(0);
    }

    /**
     * LocatorService started as the old background updater starts it, with the device at the
     * place named by -Dplace (found through the old code's own search); prints the My Location it
     * saves. Shows no screen.
     */
    private static View locate(Application app) throws Exception {
        String place = System.getProperty("place", "Seattle");
        // A search with no listener, run synchronously with the fetched command and no cache; its
        // first result is where the device will be.
        LocationRequest search = new LocationRequest(null, place);
        search.execute(DataManager.getManager().getCommand(), null);
        if (search.getLocations().length == 0) {
            System.out.println("[start] no place named " + place + " for the device to be at");
            return null;
        }
        Location at = search.getLocations()[0];
        // Location permissions are granted before the service starts so it may ask for fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        com.aws.me.lib.manager.loc.LocationManager registry = com.aws.me.lib.manager.loc.LocationManager.getManager();
        registry.setMyLocationEnabled(true);
        // The service is created and given one start command carrying the background-locating
        // action.
        Robolectric.buildService(LocatorService.class, new Intent("com.aws.action.prefix.START_BG_LOCATING"))
                .create().startCommand(0, 1);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.getCenterLatitude());
        fix.setLongitude(at.getCenterLongitude());
        fix.setAccuracy(20);
        // The simulated GPS fix at the found place's centre goes to the location listeners the
        // service registered.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        System.out.println("[start] LocatorService started (START_BG_LOCATING); device fix at "
                + fix.getLatitude() + "," + fix.getLongitude() + " (" + place + ")");
        // Waits until My Location exists and has a station id, which means the station lookup
        // after the fix has finished.
        await(() -> registry.getMyLocation() != null && registry.getMyLocation().getStationId() != null);
        Location mine = registry.getMyLocation();
        System.out.println("[start] My Location saved: " + mine.getUsername() + " = " + mine
                + ", station " + mine.getStationId() + " " + mine.getLocationName());
        // Then waits for at least one broadcast and prints each action sent.
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("[start] broadcast: " + sent.getAction());
        }
        return null;
    }

    /**
     * A search suggestion picked as a user would: AddLocationFromSuggestionActivity for the place
     * named by -Dplace, then the EditLocationActivity it opens (shown and saved in the
     * screenshot's place); prints the place saved.
     */
    private static View addSuggestedPlace(Application app) throws Exception {
        String place = System.getProperty("place", "Seattle");
        System.out.println("[start] activity: " + AddLocationFromSuggestionActivity.class.getName() + ", suggestion " + place);
        // suggest returns null when no place could be added; any alert dialogs still showing are
        // printed to show why.
        EditLocationActivity editor = TestWidgetApplication.suggest(place);
        if (editor == null) {
            System.out.println("[start] no place to add");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof AlertDialog) {
                    System.out.println("[start] dialog: " + shadowOf((AlertDialog) dialog).getTitle()
                            + ": " + shadowOf((AlertDialog) dialog).getMessage());
                }
            }
            return null;
        }
        System.out.println("[start] activity: " + EditLocationActivity.class.getName());
        View form = editor.getWindow().getDecorView();
        printTexts(form);
        // The screenshot is taken here, before saving, because this helper returns null and start
        // then takes none.
        screenshot(form, new File("target/start/screenshot.png"));
        Location saved = TestWidgetApplication.save(editor, place);
        System.out.println("[start] saved place " + saved.getId() + ": " + saved.getUsername() + " = " + saved
                + ", station " + saved.getStationId());
        return null;
    }

    /**
     * An old Tsunami screen for widget 1 and the place -Dplace, which is first added through the
     * old code's search suggestion (the screens that show a place need one; the settings screen
     * is opened for a widget the old widget editor has set up). A screen that hands over to
     * another (the widget launcher after loading the skin, the clock finder) is followed.
     */
    private static View startOldScreen(Application app, Class<?> cls) throws Exception {
        // Widget id 1 goes under both the app's own extra key and the framework's.
        Intent intent = new Intent().putExtra(app.getString(R.string.intent_extra_widget_id), 1)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        // These screens need a saved place, so one is added through the suggestion flow and its id
        // put on the intent; when none is found the screen starts without one.
        if (cls == TsunamiWeatherActivity.class || cls == TsunamiPreferencesActivity.class || cls == LocationListActivity.class
                || cls == WidgetEditActivity.class || cls == TsunamiWidgetLauncher.class) {
            String place = System.getProperty("place", "Seattle");
            EditLocationActivity editor = TestWidgetApplication.suggest(place);
            if (editor == null) {
                System.out.println("[start] no place named " + place + " to show");
            } else {
                Location saved = TestWidgetApplication.save(editor, place);
                System.out.println("[start] place saved through the old search: " + saved + ", station " + saved.getStationId());
                intent.putExtra(app.getString(R.string.widget_location_key), saved.getId());
            }
        }
        if (cls == TsunamiPreferencesActivity.class) {
            // WidgetEditActivity is set up first with a copy of the intent, so the widget is
            // configured when the preferences screen opens.
            Robolectric.buildActivity(WidgetEditActivity.class, new Intent(intent)).setup();
        }
        if (cls == TsunamiWidgetLauncher.class) {
            ActivityController<TsunamiWidgetLauncher> launcher = Robolectric.buildActivity(TsunamiWidgetLauncher.class, intent).setup();
            System.out.println("[start] activity: " + cls.getName() + ", result " + shadowOf(launcher.get()).getResultCode());
            // The launcher finishes after loading the skin; the activity it started next is then
            // shown instead.
            await(launcher.get()::isFinishing);
            System.out.println("[start] skin loaded: " + TsunamiSkinManager.getManager(app).getSkinId()
                    + " (" + TsunamiSkinManager.getManager(app).getSkinName() + ")");
            launcher.destroy();
            Intent next = shadowOf(launcher.get()).getNextStartedActivity();
            return startActivity(Class.forName(next.getComponent().getClassName()), next);
        }
        if (cls == ClockPackageFinderActivity.class || cls == ClockPackageChooserActivity.class) {
            // Two clock applications are installed so the finder has candidates; the chooser is
            // reached only as the finder's next activity.
            TestWidgetApplication.installApp("com.example.clock", "Clock");
            TestWidgetApplication.installApp("com.example.worldclock", "World Clock");
            Activity finder = Robolectric.buildActivity(ClockPackageFinderActivity.class, intent).setup().get();
            System.out.println("[start] clock applications found: " + ClockPackageFinderActivity.possibleApplications.size());
            Intent next = shadowOf(finder).getNextStartedActivity();
            return startActivity(Class.forName(next.getComponent().getClassName()), next);
        }
        View view = startActivity(cls, intent);
        if (cls == TsunamiWeatherActivity.class) {
            // The weather screen is returned only once HiText has text, meaning its data has
            // loaded.
            await(() -> view.findViewById(R.id.HiText) != null
                    && ((TextView) view.findViewById(R.id.HiText)).getText().length() > 0);
        }
        return view;
    }

    /**
     * The old background updater as the alarm and screen broadcasts drive it: a clock widget is
     * added first as a user would add one, then CLOCK_UPDATE reaches the updater, which starts its
     * service; the service schedules its alarms and starts the clock widget's update service,
     * which redraws the widget (shown).
     */
    private static View runBackgroundUpdater(Application app) throws Exception {
        View widget = addWidget(app, Tsunami4x3ClockWidget.class);
        // CLOCK_UPDATE is sent to this package, and idling lets the updater's receiver run.
        app.sendBroadcast(new Intent("com.aws.action.prefix.CLOCK_UPDATE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them, so each recorded start of the
        // updater service is created and started here.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class.getName().equals(started.getComponent().getClassName())) {
                System.out.println("[start] TsunamiBackgroundUpdater started its service: " + started.getAction());
                Robolectric.buildService(TsunamiBackgroundUpdater.TsunamiBackgroundUpdaterService.class, started)
                        .create().startCommand(0, 1);
            }
        }
        System.out.println("[start] alarms scheduled: "
                + shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // Searched again because the starts made by the updater service, including the clock
        // widget update service, are now recorded.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (Tsunami4x3ClockWidget.Tsunami4x3ClockWidgetUpdateService.class.getName().equals(started.getComponent().getClassName())) {
                System.out.println("[start] clock widget update service started");
                Robolectric.buildService(Tsunami4x3ClockWidget.Tsunami4x3ClockWidgetUpdateService.class, started)
                        .create().startCommand(0, 1);
            }
        }
        // Runs the work the update service posted so the widget view is redrawn before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] clock widget redrawn:");
        return widget;
    }

    /** Lets the user act in the activity the caller started for a result, then hands the result back. */
    private static Activity answer(Activity caller, Step step) throws Exception {
        // Takes the next recorded start-for-result of the caller and builds that activity from its
        // intent.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity callee = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        step.run(callee);
        // receiveResult delivers the callee's result code and intent to the caller's
        // onActivityResult, and idling runs what that posts.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return callee;
    }

    private interface Step {
        void run(Activity activity) throws Exception;
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, in child order.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void screenshot(View view, File png) throws Exception {
        // Sized to the view's current layout, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/start when it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath()
                + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
