/*
 * Checks the library core that startOldApp brings up against the test WeatherServer: fetching the
 * command, changing the backend with setBackend, the debug screens' file log, and DataRequest
 * results. setUp starts the app with the "command" backend before each test, so every test begins
 * with a command already fetched. The request helper adds a DataRequest through the shared
 * DataManager and waits until its callback returns that same request. Tests then read its live,
 * forecast, hourly and alert data, or its error flag.
 */
package com.aws.android.tsunami;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aws.android.lib.debug.DebugActivity;
import com.aws.android.lib.debug.LogFileActivity;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.forecast.ForecastPeriod;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.weather.DataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.WeatherServer;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.setBackend;
import static com.aws.android.tsunami.TestWidgetApplication.startOldApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older-version library core: the command the old launcher installs, the debug screens and
 * the data requests, against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class OldCoreTest {

    /**
     * Shared through TestWidgetApplication; tests read its request logs and make it fail.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = TestWidgetApplication.server();
        startOldApp("command");
    }

    /** Adds a data request for a place, as the old screens do, and waits for it to come back. */
    private static DataRequest request(double lat, double lon) throws Exception {
        Location place = new Location();
        place.setCenter(lat, lon);
        // The callback stores the Request it receives, and the wait compares by identity, so only
        // this request's completion ends it.
        AtomicReference<Request> done = new AtomicReference<>();
        DataRequest request = new DataRequest(done::set, place);
        // All five kinds are requested so callers can read station, live, daily, hourly and alert
        // data from one request.
        request.addRequests(DataRequest.STATION);
        request.addRequests(DataRequest.LIVE);
        request.addRequests(DataRequest.FORECAST);
        request.addRequests(DataRequest.HOURLY_FORECAST);
        request.addRequests(DataRequest.ALERTS);
        DataManager.getManager().addRequest(request);
        assertTrue("request not completed", await(() -> done.get() == request));
        return request;
    }

    @Test
    public void tsunamiStartFetchesTheCommandFromTheStandIn() {
        // The command fetched at startup maps "LiveParser" to the server's data/live path.
        Command command = DataManager.getManager().getCommand();
        assertEquals(server.baseUrl() + "data/live", command.get("LiveParser"));
        // The last logged command request must be /command, the path chosen in setUp.
        assertEquals("/command", server.commandRequests().get(server.commandRequests().size() - 1));
        PreferencesManager prefs = PreferencesManager.getManager();
        assertEquals(server.baseUrl() + "tiles", prefs.getTileLink());
        assertNotNull("command id kept", new Storage("command.txt").getString("command"));
        // The inactive layer (Precipitation) is left out.
        assertEquals(3, prefs.getPossibleLayers().length);
        assertTrue(command.isValid());

        // A second launch keeps the command request installed, so a command that can't be fetched
        // again leaves the one fetched before in place.
        setBackend(server.baseUrl() + "missing");
        // Relaunches with a backend path that has no command behind it. The LiveParser entry must
        // still point at data/live.
        Robolectric.buildActivity(Tsunami.class).setup();
        assertEquals(server.baseUrl() + "data/live", DataManager.getManager().getCommand().get("LiveParser"));
    }

    @Test
    public void setBackendPointsTheNextRequestAtTheNewUrl() throws Exception {
        // Fetching first leaves a cached command id in command.txt for setBackend to clear.
        DataManager.getManager().getCommand();
        setBackend(server.baseUrl() + "command/other");
        // setBackend stores the URL with "?" appended, and the next request must fetch
        // /command/other.
        assertEquals(server.baseUrl() + "command/other?", PreferencesManager.getManager().getConfigurationURL());
        assertNull("cached command id cleared", new Storage("command.txt").getString("command"));
        assertFalse(request(47.6, -122.3).hasError());
        assertEquals("/command/other", server.commandRequests().get(server.commandRequests().size() - 1));

        // An empty field saves a URL with no host: the command can't be fetched, so requests fail.
        setBackend("");
        // An empty field becomes just "?".
        assertEquals("?", PreferencesManager.getManager().getConfigurationURL());
        assertTrue(request(47.6, -122.3).hasError());
    }

    @Test
    public void debugScreenSwitchesTheFileLogAndShowsIt() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        ToggleButton fileLog = debug.findViewById(com.aws.android.lib.R.id.button_enable_log_file);
        // Turning the toggle on makes later log lines go to the file that the log screen shows.
        fileLog.performClick();
        assertTrue(fileLog.isChecked());
        LogImpl.getLog().error("debug screen test line");
        debug.findViewById(com.aws.android.lib.R.id.button_show_log).performClick();
        Intent shown = shadowOf(debug).getNextStartedActivity();
        assertEquals(LogFileActivity.class.getName(), shown.getComponent().getClassName());
        LogFileActivity log = Robolectric.buildActivity(LogFileActivity.class, shown).setup().get();
        // The log screen's content view holds a container, and that container's first child is the
        // TextView with the file's text.
        String text = ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) log
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("debug screen test line"));

        // Once the toggle is off again, new lines must not reach the current log file.
        fileLog.performClick();
        assertFalse(fileLog.isChecked());
        LogImpl.getLog().error("not in the file");
        String[] lines = LogImpl.getLog().getCurrentLogFile();
        assertFalse(String.join("\n", lines).contains("not in the file"));
    }

    @Test
    public void dataRequestBringsThePlacesWeather() throws Exception {
        DataRequest request = request(47.6, -122.3);
        assertFalse(request.hasError());
        assertEquals(52.0, request.getLive().getTemp(), 0);
        assertEquals("Light Rain", request.getLive().getDescription());
        assertEquals("52\u00B0F", request.getLive().getTempAsFormattedString());
        ForecastPeriod today = request.getForecast().getForecastPeriods()[0];
        assertEquals(55.0, today.getHi(), 0);
        assertEquals(46.0, today.getLow(), 0);
        assertEquals("cond012", today.getDayImageName());
        assertTrue(today.getHourlyForecast().getPeriods().length > 0);
        assertEquals(2, request.getAlerts().getAlertCount());

        // setUnits(false) switches to metric, and finally restores Fahrenheit because the
        // preferences manager is shared by later tests.
        PreferencesManager.getManager().setUnits(false);
        try {
            DataRequest metric = request(47.6, -122.3);
            // 52°F becomes (52 − 32) × 5/9 ≈ 11.1, shown as 11°C. A high of 55°F gives about 12.8,
            // shown as 13°C.
            assertEquals("11\u00B0C", metric.getLive().getTempAsFormattedString());
            assertEquals("13\u00B0C", metric.getForecast().getForecastPeriods()[0].getHiAsFormattedString());
        } finally {
            PreferencesManager.getManager().setUnits(true);
        }
    }

    @Test
    public void failedDataRequestComesBackWithItsError() throws Exception {
        // With a 500 on the next server request, the request must come back flagged with an error
        // and no forecast.
        server.failNext(500);
        DataRequest failed = request(47.6, -122.3);
        assertTrue(failed.hasError());
        assertNull(failed.getForecast());

        // A place far from any station must also end in an error.
        DataRequest nowhere = request(0.5, -30.0);
        assertTrue(nowhere.hasError());
    }
}
