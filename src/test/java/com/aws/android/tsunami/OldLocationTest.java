/*
 * Drives the location code under Robolectric. setUp starts the app through startOldApp, grants the
 * fine and coarse location permissions and shortens the LocatorService fix timeouts. Each test
 * then either starts LocatorService with an action intent and feeds or withholds fixes through the
 * shadow LocationManager, or queries LocationSuggestionProvider and saves a suggested place.
 * Results are read back from the shared location registry singleton, from the broadcasts the
 * shadow application recorded, from the latest toast and from the shown dialogs. Asynchronous
 * outcomes are polled with await, so the assertions after it hold only once the polled condition
 * has come true.
 */
package com.aws.android.tsunami;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;

import com.aws.android.lib.location.service.LocatorService;
import com.aws.android.lib.search.LocationSuggestionProvider;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.manager.loc.LocationChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.aws.android.tsunami.TestWidgetApplication.await;
import static com.aws.android.tsunami.TestWidgetApplication.startOldApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older-version location classes: My Location from the device's fixes, search suggestions and
 * adding a suggested place, against the weather server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestWidgetApplication.class)
public class OldLocationTest {

    /**
     * Action of the broadcast expected after a fix is saved; broadcast matches it by exact string
     * equality.
     */
    private static final String POST_LOCATOR_DATA_UPDATE = "com.aws.action.prefix.POST_LOCATOR_DATA_UPDATE";
    private Application app;
    /**
     * Robolectric shadow of the system LocationManager, used both to inject fixes and to inspect
     * which update listeners are registered.
     */
    private ShadowLocationManager device;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startOldApp("command");
        // Granted before any test starts LocatorService, so its requests for location updates run
        // with both permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        device = shadowOf(app.getSystemService(LocationManager.class));
        // These are static fields, set before each test, so every locate call here runs with the
        // short timeouts and the no-fix test reaches its failure outcome quickly.
        LocatorService.MINFIX_TIMEOUT = 100;
        LocatorService.FIX_TIMEOUT = 1000;
    }

    /**
     * Enables My Location in the registry first, then creates LocatorService with an intent
     * carrying the given action and delivers it as start id 1; the returned controller lets a test
     * send further commands to the same instance.
     */
    private ServiceController<LocatorService> locate(String action) {
        com.aws.me.lib.manager.loc.LocationManager.getManager().setMyLocationEnabled(true);
        return Robolectric.buildService(LocatorService.class, new Intent(action)).create().startCommand(0, 1);
    }

    /**
     * True when any broadcast the shadow application has recorded so far carries the given action;
     * extras and order are ignored.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void locatorServiceSavesTheFixAsMyLocation() throws Exception {
        locate("com.aws.action.prefix.START_BG_LOCATING");
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setAccuracy(20);
        // A simulated GPS fix at these coordinates with 20 m accuracy; the service is expected to
        // resolve it to a place with station BERTH.
        device.simulateLocation(fix);

        com.aws.me.lib.manager.loc.LocationManager registry = com.aws.me.lib.manager.loc.LocationManager.getManager();
        // Polls until My Location exists and has station BERTH, because the lookup finishes
        // asynchronously after the fix arrives.
        assertTrue(await(() -> registry.getMyLocation() != null && "BERTH".equals(registry.getMyLocation().getStationId())));
        Location myLocation = registry.getMyLocation();
        assertEquals("Berlin", myLocation.getCity());
        assertEquals("My Location", myLocation.getUsername());
        assertEquals(52.52, myLocation.getCenterLatitude(), 1e-9);
        // The update broadcast is polled as well, since it may be sent after the registry has
        // already changed.
        assertTrue(await(() -> broadcast(POST_LOCATOR_DATA_UPDATE)));
    }

    @Test
    public void stopLocatingStopsListeningToTheDevice() {
        ServiceController<LocatorService> service = locate("com.aws.action.prefix.START_BG_LOCATING");
        assertFalse(device.getLocationUpdateListeners().isEmpty());
        // The same service instance gets STOP_LOCATING as start id 2; afterwards no listener may
        // remain on the shadow device.
        service.withIntent(new Intent("com.aws.action.prefix.STOP_LOCATING")).startCommand(0, 2);
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noFixWithTheProvidersOffEndsInTheFailureMessage() throws Exception {
        // With both providers off no fix can arrive, so the service must end in its fix timeout
        // and show the failure toast.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locate("com.aws.action.prefix.START_BG_LOCATING");
        assertTrue(await(() -> app.getString(com.aws.android.lib.R.string.my_location_failed_to_update)
                .equals(ShadowToast.getTextOfLatestToast())));
        // After failing, the service must also have removed every location listener it registered.
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void suggestionsListTheMatchingPlaces() throws Exception {
        // Registers the provider under its authority so the content resolver routes these
        // search_suggest_query URIs to it.
        Robolectric.setupContentProvider(LocationSuggestionProvider.class, LocationSuggestionProvider.AUTHORITY);
        Uri nothing = Uri.parse("content://" + LocationSuggestionProvider.AUTHORITY + "/search_suggest_query/xyz");
        Uri ber = Uri.parse("content://" + LocationSuggestionProvider.AUTHORITY + "/search_suggest_query/ber");
        // The query for "ber" must give exactly one row, with the display text in column 1 and the
        // details string in column 2.
        try (Cursor rows = app.getContentResolver().query(ber, null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Berlin, DE", rows.getString(1));
            assertEquals(app.getString(com.aws.android.lib.R.string.suggestion_details), rows.getString(2));
        }
        // "xyz" matches no place and must give an empty cursor rather than null.
        try (Cursor none = app.getContentResolver().query(nothing, null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void suggestedPlaceIsNamedAndSavedWithItsStation() throws Exception {
        List<Location> added = new ArrayList<>();
        com.aws.me.lib.manager.loc.LocationManager registry = com.aws.me.lib.manager.loc.LocationManager.getManager();
        // Only additions are recorded; the other callbacks do nothing.
        LocationChangedListener listener = new LocationChangedListener() {
            public void onLocationAdded(Location location) {
                added.add(location);
            }

            public void onLocationChanged(Location location) {
            }

            public void onLocationEdited(Location location) {
            }

            public void onLocationRemoved(Location location) {
            }
        };
        registry.addLocationChangedListener(listener);
        // The finally block removes the listener even when an assertion fails, so it does not stay
        // registered on the shared registry.
        try {
            // Saving the Sydney suggestion under the name Harbour must fire exactly one add event
            // and keep station SYDOH and city Sydney.
            Location saved = TestWidgetApplication.save(TestWidgetApplication.suggest("Sydney"), "Harbour");
            assertEquals(1, added.size());
            assertEquals("SYDOH", saved.getStationId());
            assertEquals("Sydney", saved.getCity());
        } finally {
            registry.removeLocationChangedListener(listener);
        }

        // An unknown place makes suggest return null and is expected to show an error alert.
        assertNull(TestWidgetApplication.suggest("Atlantis"));
        boolean errorShown = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only a dialog that is still showing, is an AlertDialog but not a
            // ProgressDialog, and has the failed_loading_suggestion message; one match among all
            // shown dialogs is enough.
            errorShown |= dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
                    && app.getString(com.aws.android.lib.R.string.failed_loading_suggestion)
                    .equals(shadowOf((AlertDialog) dialog).getMessage().toString());
        }
        assertTrue(errorShown);
    }
}
