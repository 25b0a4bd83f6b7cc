/*
 * Checks under Robolectric, with TestWidgetApplication as the app, that startup saves a bundled
 * configuration into the tsunami_config preferences, that MainActivity shows the app name with the
 * build version and finishes on its button, and that a logo launch opens a store page and
 * finishes.
 */
package com.aws.android.tsunami;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.aws.android.tsunami.activity.MainActivity;
import com.aws.android.tsunami.app.WeatherBugWidgetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config annotation makes TestWidgetApplication the running application for every test here,
 * and the static await helper comes from that class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class AppStartTest {

    @Test
    public void applicationStartLoadsBundledConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WeatherBugWidgetApplication);
        final SharedPreferences config = app.getSharedPreferences("tsunami_config", Context.MODE_PRIVATE);
        // The condition is handed to await instead of being read once, because saving may complete
        // after startup; the empty default keeps startsWith false while the key is missing.
        assertTrue("bundled config not saved", await(() ->
                config.getString("key_base_url_pulse_live_data", "").startsWith("http")));
        // The null default makes a missing interval key fail the assertion instead of matching by
        // accident.
        assertEquals("1800", config.getString("key_sync_data_interval", null));
    }

    @Test
    public void mainActivityShowsVersionAndFinishCloses() {
        // setup() takes the activity through create, start, resume and visible, so views are
        // inflated and listeners set before findViewById.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView version = activity.findViewById(R.id.build_version_text);
        // The label is the app_name string, a space, then the version, so changing either breaks
        // this equality.
        assertEquals(activity.getString(R.string.app_name) + " 3.0.3.14", version.getText().toString());
        ((Button) activity.findViewById(R.id.finish_button)).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoLaunchOpensStorePageWithoutCompanionApp() {
        Intent logo = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_wb_app", true);
        // Nothing else is installed in the simulated package manager, so the launch takes the path
        // for a missing companion app.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, logo).setup().get();
        // getNextStartedActivity removes and returns the first started intent; it is null if
        // nothing started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.aws.android"), started.getData());
        assertTrue(activity.isFinishing());
    }
}
