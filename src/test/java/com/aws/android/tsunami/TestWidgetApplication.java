package com.aws.android.tsunami;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.aws.android.lib.debug.SetBackendActivity;
import com.aws.android.lib.location.AddLocationFromSuggestionActivity;
import com.aws.android.lib.location.EditLocationActivity;
import com.aws.android.lib.maps.layer.LayerManager;
import com.aws.android.tsunami.api.PulseClient;
import com.aws.android.tsunami.app.VersionManager;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.location.LocationManager;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.skin.TsunamiSkinManager;
import com.aws.android.tsunami.widget.WidgetManager;
import com.aws.android.tsunami.workers.WorkerManager;
import com.aws.me.lib.device.AndroidContext;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the start under Robolectric, which creates no manifest content provider:
 * WorkManager is initialised first, as androidx.startup would on a device, then the app starts.
 * Robolectric keeps static fields from one test to the next, so each start also drops the app's
 * singletons and registered contexts, which would still hold the previous test's Application.
 */
public class TestWidgetApplication extends WeatherBugWidgetApplication {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private static WeatherServer server;

    /**
     * The workers' threads of the last start. A worker still running from the previous test would
     * make the singletons reset below again with that test's Application, so its work ends first.
     */
    private static ExecutorService workers;

    /**
     * The weather server stand-in on the port the app's bundled config and manifest name, started
     * once for all the tests of a Robolectric sandbox.
     */
    public static synchronized WeatherServer server() throws IOException {
        if (server == null) {
            try {
                server = WeatherServer.start(8089);
            } catch (BindException e) {
                // Another Robolectric sandbox of this run (tests in another graphics mode) serves
                // 8089; the old code reaches this one through the command URL it is given.
                server = WeatherServer.start(0);
            }
        }
        return server;
    }

    /** Polls, idling the main looper, until the condition holds or 10 s pass. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The older-version classes started as a user would: the old launcher Tsunami (which
     * registers the app with the old library), then the debug screen SetBackendActivity, where
     * the command URL is pointed at the stand-in's command path (base URL + commandPath).
     */
    public static void startOldApp(String commandPath) throws IOException {
        Robolectric.buildActivity(Tsunami.class).setup();
        setBackend(server().baseUrl() + commandPath);
    }

    /** Types url into SetBackendActivity's field and saves it. */
    public static void setBackend(String url) {
        ViewGroup form = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(SetBackendActivity.class).setup()
                .get().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup fields = (ViewGroup) form.getChildAt(0);
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                ((EditText) fields.getChildAt(i)).setText(url);
            } else if (fields.getChildAt(i) instanceof Button) {
                fields.getChildAt(i).performClick();
            }
        }
    }

    /**
     * A search suggestion for place picked in the old app: AddLocationFromSuggestionActivity
     * finds it and its station and opens the EditLocationActivity returned here (null when it
     * found none). Its form holds the place, the name field and Save.
     */
    public static EditLocationActivity suggest(String place) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity search = Robolectric.buildActivity(AddLocationFromSuggestionActivity.class, new Intent()
                .putExtra(app.getString(com.aws.android.lib.R.string.location_suggestion_name), place)).setup().get();
        if (!await(() -> shadowOf(search).peekNextStartedActivityForResult() != null)) {
            return null;
        }
        Intent edit = shadowOf(search).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditLocationActivity.class, edit).setup().visible().get();
    }

    /** Names the place in the edit screen, saves it and waits until its station is known. */
    public static com.aws.me.lib.data.Location save(EditLocationActivity editor, String name) throws Exception {
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(name);
        form.getChildAt(2).performClick();
        com.aws.me.lib.manager.loc.LocationManager registry = com.aws.me.lib.manager.loc.LocationManager.getManager();
        await(() -> registry.getLocationByUsername(name) != null && registry.getLocationByUsername(name).getStationId() != null);
        return registry.getLocationByUsername(name);
    }

    /** Installs an application as a phone has it: a package with a label and a launcher activity. */
    public static void installApp(String packageName, String label) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** A placed widget with the settings the configure screen leaves behind. */
    public static PreferencesManager placeWidget(int id, Class<?> provider, double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, new ComponentName(app, provider));
        PreferencesManager prefs = PreferencesManager.getInstance(app, String.valueOf(id));
        prefs.putString("key_location_lat", String.valueOf(lat));
        prefs.putString("key_location_long", String.valueOf(lon));
        prefs.putBoolean("key_location_fml", false);
        prefs.putBoolean("key_f_degree_selected", true);
        prefs.putBoolean("key_configuration_done", true);
        return prefs;
    }

    @Override
    public void onCreate() {
        if (workers != null) {
            workers.shutdown();
            try {
                workers.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        workers = Executors.newFixedThreadPool(4);
        // The old library's context registry (AndroidContext) and singletons are dropped the same way.
        for (Class<?> singleton : new Class<?>[] {ConfigManager.class, DatabaseManager.class,
                WorkerManager.class, WidgetManager.class, LocationManager.class, VersionManager.class,
                PulseClient.class, AndroidContext.class, TsunamiSkinManager.class,
                com.aws.me.lib.manager.loc.LocationManager.class, com.aws.android.lib.widget.WidgetManager.class,
                LayerManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && (field.getType() == singleton || field.getType() == Context.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The device is online: Robolectric's network is connected but not validated, and
        // WorkManager's network constraint asks for both.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Robolectric leaves applicationInfo.processName unset, which WorkManager would take for a
        // secondary process and schedule nothing.
        Configuration configuration = new Configuration.Builder()
                .setDefaultProcessName(getPackageName()).setExecutor(workers).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        installWidgetProviders();
        // Retrofit hands its callbacks to Android's main thread only when it sees a Dalvik VM;
        // OkHttp, which looks at the same name, picks its platform first.
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // No browser offers a custom-tabs service on this device.
        shadowOf(this).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        super.onCreate();
    }

    /**
     * The home screen's side: it knows the app's widget providers from their manifest entries and
     * appwidget-provider files.
     */
    private void installWidgetProviders() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(this));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(getPackageName());
        for (ResolveInfo receiver : getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(this, receiver.activityInfo.name);
            try (XmlResourceParser xml = getResources().getXml(
                    receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
                while (xml.next() != XmlResourceParser.START_TAG) {
                    // skip to the appwidget-provider element
                }
                String configure = xml.getAttributeValue(ANDROID, "configure");
                info.configure = configure == null ? null : new ComponentName(this, configure);
                info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
                TypedArray size = getResources().obtainAttributes(Xml.asAttributeSet(xml),
                        new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
                info.minWidth = size.getDimensionPixelSize(0, 0);
                info.minHeight = size.getDimensionPixelSize(1, 0);
                size.recycle();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            widgets.addInstalledProvider(info);
        }
    }
}
