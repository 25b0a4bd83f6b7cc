package com.aws.android.lib.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.aws.android.lib.AppType;
import com.aws.me.lib.data.Location;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.device.Storage;
import com.aws.me.lib.device.Util;
import com.aws.me.lib.manager.loc.LocationManager;
import com.aws.me.lib.manager.prefs.PreferencesManager;
import com.omniture.android.AppMeasurement;

/**
 * Class for tracking via Omniture
 */
public class OmnitureTracking {

    /*
     * Members
     */
    private static TelephonyManager telephonyManager;

    /**
     * Reports a page view for the given pane to Omniture
     */
    public static void newPageLoaded(Application app, String currentPane) {
        /*
         * Initialize the Omniture object
         */
        AppMeasurement measure = AppMeasurement.getInstance(app);

        /*
         * Account
         */
        measure.account = "aws";

        /*
         * Page name
         */
        measure.pageName = currentPane;

        /*
         * visitorID: the stored uuid without the -'s
         */
        String userID = new Storage("command.txt").getString("command");

        // The visitor ID is the stored id with every '-' dropped, e.g. "ab-12-cd" becomes
        // "ab12cd". When nothing is stored, an empty ID is sent rather than null.
        String uID = "";
        if (userID != null) {
            for (int i = 0; i < userID.length(); i++) {
                if (userID.charAt(i) != '-') {
                    uID += userID.charAt(i);
                }
            }
        }
        measure.visitorID = uID;

        /*
         * Dynamically set the account suite via the pref. manager
         */
        measure.account = PreferencesManager.getManager().getOmnitureSuite();

        /*
         * Dynamically set prop properties
         */
        measure.prop1 = AppType.getAppName();                                   // App name
        measure.prop2 = Util.getAppVersionString();                             // Version of app
        // The service is looked up again on every page load and the static field is overwritten
        // each time.
        telephonyManager = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
        measure.prop3 = telephonyManager.getNetworkOperatorName();        // Carrier
        measure.prop4 = Build.MODEL;                                            // Device model
        // OS version is the release joined to the build id with a dash, e.g. release "2.2" and id
        // "X1" give "2.2-X1".
        measure.prop5 = Build.VERSION.RELEASE + "-" + Build.ID;                 // OS version

        /*
         * Location - when turned off we might not have any location
         */
        Location currentLocation = LocationManager.getManager().getCurrentLocation();
        // With no current location, prop6 to prop9 are not assigned in this call.
        if (currentLocation != null) {
            measure.prop6 = currentLocation.getCity();
            measure.prop7 = currentLocation.getState();
            measure.prop8 = currentLocation.getZipCode();
            measure.prop9 = currentLocation.getCountry();
        }

        /*
         * if my location exists
         */
        Location[] locations = LocationManager.getManager().getSavedLocations();
        // Only the first saved location is checked. An empty list, or a first entry that is not
        // "my location", leaves prop10 to prop13 unassigned.
        if (locations.length > 0) {
            if ((LocationManager.getManager()).isMyLocation(locations[0])) {
                Location location = locations[0];
                measure.prop10 = location.getCity();
                measure.prop11 = location.getState();
                measure.prop12 = location.getZipCode();
                measure.prop13 = location.getCountry();
            }
        }

        /*
         * Invoke the tracking call
         */
        try {
            LogImpl.getLog().debug("Calling to Omniture tracking...");
            // Any exception from the tracking call is logged and swallowed, so a failed report
            // never breaks the page load that triggered it.
            measure.track();
        } catch (Exception e) {
            LogImpl.getLog().error(e.getMessage());
        }
    }
}
