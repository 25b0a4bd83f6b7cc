/*
 * Exercises the map code under Robolectric with native graphics, so drawn pixels can be read back.
 * setUp starts the app and fetches the command through DataManager; the layer entries and ids the
 * tests use come from it. One test drives OverlayPreferenceActivity and its opacity dialog while
 * collecting events from the shared EventGenerator. Another lays out a 512 by 512 BaseMapView with
 * a LayerOverlay and polls drawing until the server's tile shows up. The third round-trips a
 * UserDefinedLayer through LayerManager and its JSON file.
 */
package com.aws.android.tsunami;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.aws.android.lib.event.Event;
import com.aws.android.lib.event.EventGenerator;
import com.aws.android.lib.event.EventReceiver;
import com.aws.android.lib.event.overlay.LayerSelectedEvent;
import com.aws.android.lib.event.overlay.MapRedrawEvent;
import com.aws.android.lib.maps.BaseMapView;
import com.aws.android.lib.maps.OpacityDialog;
import com.aws.android.lib.maps.OverlayPreferenceActivity;
import com.aws.android.lib.maps.layer.LayerManager;
import com.aws.android.lib.maps.layer.UserDefinedLayer;
import com.aws.android.lib.maps.overlay.LayerOverlay;
import com.aws.me.lib.data.Layer;
import com.aws.me.lib.device.JSONFileStorage;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.aws.me.lib.request.data.DataManager;
import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.WeatherServer;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.startOldApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older-version map classes: the map layers settings, a weather layer drawn on the map from
 * the stand-in's tiles, and the user's own layers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldMapsTest {

    private Application app;
    /**
     * Server whose recorded tile requests the overlay test checks.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestWidgetApplication.server();
        startOldApp("command");
        // Fetched before each test, so the layers named in the command are known when the settings
        // screen and getLayer read them.
        DataManager.getManager().getCommand();
    }

    @Test
    public void layerSettingsListTheCommandsLayersAndSaveTheChoices() {
        List<Event> events = new ArrayList<>();
        // Records every event in arrival order, so the last element is always the most recent one.
        EventReceiver receiver = events::add;
        EventGenerator.getGenerator().addEventReceiver(receiver);
        ActivityController<OverlayPreferenceActivity> controller = Robolectric.buildActivity(OverlayPreferenceActivity.class).setup();
        OverlayPreferenceActivity screen = controller.get();

        ListPreference layers = (ListPreference) screen.findPreference(app.getString(com.aws.android.lib.R.string.overlay_prefs_raster_layer));
        // Four entries are expected: three raster layers, with the no-layer choice last.
        assertArrayEquals(new CharSequence[] {"Radar", "Temperature", "Satellite", "No weather layer"}, layers.getEntries());
        // Vector layers belong to the Elite edition only.
        assertNull(screen.findPreference(app.getString(com.aws.android.lib.R.string.overlay_prefs_alert_layer)));
        ListPreference frames = (ListPreference) screen.findPreference(app.getString(com.aws.android.lib.R.string.overlay_prefs_animation_frames));
        // Frame counts are compared by entry values, from highest to lowest.
        assertArrayEquals(new CharSequence[] {"8", "6", "4", "2"}, frames.getEntryValues());

        // Calls the listener directly, as a user choice would, with layer id 11; it must make that
        // layer active and leave a LayerSelectedEvent as the last event.
        layers.getOnPreferenceChangeListener().onPreferenceChange(layers, "11");
        assertEquals("11", PreferencesManager.getManager().getActiveLayer().getId());
        assertTrue(events.get(events.size() - 1) instanceof LayerSelectedEvent);

        ListView list = screen.getListView();
        // Finds the OpacityDialog preference by its adapter position and clicks it, which shows
        // the opacity AlertDialog.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OpacityDialog) {
                screen.getPreferenceScreen().onItemClick(list, null, i, 0);
            }
        }
        AlertDialog opacity = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's SeekBar is found by a depth-first search of its views, set to 90 and then
        // confirmed with the positive button.
        find(opacity.getWindow().getDecorView()).setProgress(90);
        opacity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work queued by the click has run before the stored opacity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, PreferencesManager.getManager().getMapLayerOpacity());

        // Leaving the screen must end with a MapRedrawEvent; the receiver is then removed because
        // the generator is shared.
        controller.pause().stop().destroy();
        assertTrue(events.get(events.size() - 1) instanceof MapRedrawEvent);
        EventGenerator.getGenerator().removeEventReceiver(receiver);
    }

    /**
     * Depth-first search that returns the first SeekBar in child order, or null when the tree
     * holds none.
     */
    private static SeekBar find(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                SeekBar found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void layerOverlayDrawsTheStandInsTilesAndNothingForAFailedTile() throws Exception {
        BaseMapView map = new BaseMapView(app, "key");
        // Measures and lays out the map at exactly 512 by 512 so it has a size before drawing;
        // pixel (256, 256) is then its centre.
        map.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 512, 512);
        map.getController().setZoom(5);
        // GeoPoint takes microdegrees, so 47600000 and -122300000 mean 47.6 and -122.3.
        map.getController().setCenter(new GeoPoint(47600000, -122300000));
        LayerOverlay overlay = new LayerOverlay(app, map);
        map.getOverlays().add(overlay);
        // Layer 52 from the command; the test expects it to request tile 52/5/11/5.
        overlay.setLayer(PreferencesManager.getManager().getLayer("52"));
        Bitmap shown = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // Each poll clears the bitmap and redraws, so only pixels painted by this draw count; the
        // check needs a visible centre pixel with more green than red.
        assertTrue("radar tile drawn", await(() -> {
            shown.eraseColor(Color.TRANSPARENT);
            map.draw(new Canvas(shown));
            // The map's centre, Seattle, lies in tile 5/11, which must be painted there.
            int pixel = shown.getPixel(256, 256);
            return Color.alpha(pixel) > 0 && Color.green(pixel) > Color.red(pixel);
        }));
        assertTrue(server.tileRequests().contains("52/5/11/5"));

        // A layer with id 99 then asks for the same tile position; the wait ends once the server
        // has recorded that request.
        overlay.setLayer(new Layer("99", "Unknown", false));
        assertTrue(await(() -> {
            map.draw(new Canvas(shown));
            return server.tileRequests().contains("99/5/11/5");
        }));
        // Waits 200 ms after the request; then a fresh draw on a cleared bitmap must leave the
        // centre fully transparent, so the earlier radar tile is not shown.
        Thread.sleep(200);
        shown.eraseColor(Color.TRANSPARENT);
        map.draw(new Canvas(shown));
        assertEquals(0, Color.alpha(shown.getPixel(256, 256)));
        overlay.onDestroy();
    }

    @Test
    public void layerManagerAddsListsAndRemovesAUserLayerKeptInItsFile() throws Exception {
        LayerManager layers = LayerManager.getManager();
        UserDefinedLayer storms = new UserDefinedLayer();
        storms.setTitle("Storms");
        storms.setVectorLayerEnabled("lightning");
        // saveLayer adds the layer in memory and saveLayersToFile writes the list; the JSON read
        // back from the "layers" storage must hold the name and the vector setting.
        layers.saveLayer(storms);
        assertTrue(layers.getLayerNames().contains("Storms"));
        assertTrue(layers.saveLayersToFile());
        String saved = new JSONFileStorage("layers").getObjects().toString();
        assertTrue(saved, saved.contains("\"name\":\"Storms\"") && saved.contains("\"vectors\":\"lightning\""));

        // After removal the title must be gone from the list of names.
        layers.removeLayer(storms);
        assertFalse(layers.getLayerNames().contains("Storms"));
        // Removing the current first layer makes the next one current.
        layers.saveLayer(storms);
        // Re-adds the layer, makes index 0 current and removes it; the current layer must then be
        // whichever one now heads the list.
        layers.setCurrentLayer(0);
        layers.removeLayer(layers.getCurrentLayer());
        assertEquals(layers.getLayerNames().get(0), layers.getCurrentLayer().getTitle());
    }
}
