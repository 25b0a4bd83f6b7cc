/*
 * Receives location batches that the Fused Location Provider broadcasts through the PendingIntent
 * LocationManager registers. onReceive extracts the LocationResult, one location is picked from
 * the batch, its coordinates are saved to ConfigManager, and then they are passed to WorkerManager
 * as work Data. Intents that carry no LocationResult are ignored after a log line.
 */
package com.aws.android.tsunami.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.work.Data;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.workers.WorkerManager;
import com.google.android.gms.location.LocationResult;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = LocationUpdatesBroadcastReceiver.class.getSimpleName();


    /**
     * LocationResult.extractResult returns null when the intent holds no location result, and such
     * broadcasts end here without further work.
     */
    public void onReceive(Context context, Intent intent) {
        LogImpl.getLog().debug(TAG + " onReceive: ");
        if (intent != null) {
            LocationResult result = LocationResult.extractResult(intent);
            if (result != null) {
                processLocationResult(context, result);
            }
        }
    }

    private void processLocationResult(Context context, LocationResult locationResult) {
        LogImpl.getLog().debug(TAG + " processLocationResult: ");
        Location bestLocation = null;
        // Any exception while choosing, saving or handing off the location is caught and logged,
        // so onReceive itself does not throw.
        try {
            LogImpl.getLog().debug(TAG + " processLocationResult: size " + locationResult.getLocations().size());
            for (Location location : locationResult.getLocations()) {

                /*
                 * Take the first location with an accuracy of 100 m or better,
                 * otherwise the last location in the result.
                 */
                bestLocation = location;
                // The first location reporting an accuracy of 100 m or better is chosen;
                // otherwise the loop ends on the last location. An empty list leaves bestLocation
                // null.
                if (location.hasAccuracy() && location.getAccuracy() <= 100.0F) {
                break;
                }
            }
            if (bestLocation == null) {
                LogImpl.getLog().debug(TAG + " processLocationResult: best location null");
                return;
            } else {
                LogImpl.getLog().debug(TAG + " processLocationResult: best location lat: " + bestLocation.getLatitude());
                LogImpl.getLog().debug(TAG + " processLocationResult: best location long: " + bestLocation.getLongitude());
            }
            // Saving comes before the hand-off, so the stored coordinates are updated even if
            // syncData then throws.
            saveLocation(context, bestLocation);
            syncData(context, bestLocation);
        }
        catch(Exception e) {
            e.printStackTrace();
            LogImpl.getLog().debug(TAG + " processLocationResult: " + e.getMessage());
        }
    }

    /* Save the result in local storage. */
    private void saveLocation(Context context, Location location) {
        // Overwrites the same keys LocationManager.processLocation writes, replacing any earlier
        // fix from either source.
        ConfigManager configManager = ConfigManager.getInstance(context);
        // saving to local storage
        configManager.putString("key_fml_location_lat", String.valueOf(location.getLatitude()));
        configManager.putString("key_fml_location_long", String.valueOf(location.getLongitude()));
    }

    /* Hand the result to the worker manager. */
    private void syncData(Context context, Location location) {
        Data.Builder builder = new Data.Builder();
        // Coordinates go in as doubles under lat and long, unlike the string values saveLocation
        // stores under the key_fml_location keys.
        builder.putDouble("lat", location.getLatitude());
        builder.putDouble("long", location.getLongitude());

        Data data = builder.build();
        WorkerManager.getInstance(context).locationUpdate(data);

    }
}
