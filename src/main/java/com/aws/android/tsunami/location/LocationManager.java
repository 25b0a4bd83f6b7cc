/*
 * Requests device locations from the Fused Location Provider and stores the latest latitude and
 * longitude as strings in ConfigManager under key_fml_location_lat and key_fml_location_long.
 * getLastKnownLocation fetches the cached fix, hands the task to the caller's listener, stores the
 * coordinates, and also starts periodic updates. Those updates are delivered as broadcasts to
 * LocationUpdatesBroadcastReceiver through a PendingIntent, and removeLocationUpdates cancels them
 * by rebuilding an equal PendingIntent. Request settings come from ConfigManager strings with the
 * class constants as defaults, and both request methods return early unless fine or coarse
 * location permission is granted.
 */
package com.aws.android.tsunami.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.log.LogImpl;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;

import java.util.concurrent.TimeUnit;

/*
    This class is responsible for requesting device locations and storing them
 */
public class LocationManager {
    private static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Taken from the first getInstance call and kept for the life of the singleton.
     */
    private Context context;

    // The Fused Location Provider provides access to location APIs.
    private FusedLocationProviderClient fusedLocationClient;

    // Singleton instance of the Location Manager
    private static LocationManager instance;

    /*
     The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long LOCATION_UPDATES_INTERVAL = 5;

    /* The fastest interval in minutes between updates. */
    private static final long FASTEST_UPDATE_INTERVAL = 15;

    /* The time period in milliseconds for the request to expire. */
    private static final long EXPIRATION_TIME = 60000;

    /* The Max requested wait time in milliseconds between updates. */
    private static final long MAX_WAIT_TIME = 180000;

    /**
     * Default for key_location_update_displacement, passed to setSmallestDisplacement, which takes
     * meters.
     */
    private static final long SMALLEST_DISPLACEMENT = 1000;

    /* The number of location updates. */
    private static final int NUMBER_OF_UPDATES = 1;


    /* Singleton locked constructor */
    private LocationManager(Context context) {
        this.context = context;
        // Built once here and reused for every request, removal and flush.
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /* Singleton instance method to grab instance.*/
    public static LocationManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored
        // because the instance already exists.
        if(instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     *
     * When invoked, this method initiates a call to request last known device location.
     * @param onGetLastLocationCompleteListener - GMS Task implementation to provide a callback method to process the last known device location
     */
    public void getLastKnownLocation(OnCompleteListener<Location> onGetLastLocationCompleteListener) {

        // fine or coarse location permission is required
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // With neither permission granted, the listener is never called and no updates are
            // requested, so the caller gets no callback at all.
            LogImpl.getLog().debug(TAG + " Access Location Permissions not granted");
            return;
        }

        // External call to initiate last known device location processing.
        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(task -> {
                    LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete ");
                    // The caller's listener runs before processLocation, so inside onComplete
                    // ConfigManager still holds the previous coordinates.
                    if (onGetLastLocationCompleteListener != null) {
                        onGetLastLocationCompleteListener.onComplete(task);
                    }
                    // Only a successful task with a non-null Location is stored; failures and
                    // empty results are logged and leave the earlier stored coordinates in place.
                    if (task.isSuccessful()) {
                        LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete Task Successful");
                        if (task.getResult() != null) {
                            android.location.Location _location = task.getResult();
                            if (_location != null) {
                                double latitude = _location.getLatitude();
                                double longitude = _location.getLongitude();
                                LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete() with Results" +
                                        " Latitude: " + latitude + " Longitude: " + longitude);
                                processLocation(_location);
                            } else {
                                LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete() last known location is null");
                            }
                        } else {
                            LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete() Task Successful with No Results");
                        }
                    } else {
                        LogImpl.getLog().debug(TAG + " onGetLastLocationCompleteListener onComplete() Task Not Successful");
                    }
                });
        // Runs right after getLastLocation is started, without waiting for its result, so every
        // call that passes the permission check also registers periodic updates.
        requestLocationUpdates();
    }

    /**
     * Results do not come back to this object; the provider broadcasts them to
     * LocationUpdatesBroadcastReceiver through the PendingIntent.
     */
    public void requestLocationUpdates() {
        LogImpl.getLog().debug(TAG + " requestLocationUpdates ");
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogImpl.getLog().debug(TAG + " Access Location Permissions not granted");
            return;
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.requestLocationUpdates(getLocationRequest(),
                    getPendingIntent());
        }
    }

    /**
     * Cancelling works because getPendingIntent returns a PendingIntent equal to the registered
     * one (same receiver class and request code 0), which the provider matches.
     */
    public void removeLocationUpdates() {
        LogImpl.getLog().debug(TAG + " removeLocationUpdates ");
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(getPendingIntent());
        }
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT makes each call refer to the same
        // PendingIntent rather than creating a separate one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void flushLocations() {
        // Asks the provider to deliver batched locations now; in high accuracy mode setMaxWaitTime
        // allows batching for up to 180000 ms, i.e. three minutes.
        fusedLocationClient.flushLocations();
    }


    /**
     * Any configured value that is not a plain integer makes parseInt or parseLong throw
     * NumberFormatException, which propagates out of requestLocationUpdates.
     */
    private LocationRequest getLocationRequest() {

        ConfigManager configManager = ConfigManager.getInstance(context);

        // With nothing configured, the defaults resolve to high accuracy, a 5-minute interval, a
        // 15-minute fastest interval and 1000 m displacement.
        String locationUpdatesAccuracy = configManager.getString("key_location_updates_accuracy", String.valueOf(LocationRequest.PRIORITY_HIGH_ACCURACY));
        String locationUpdateDisplacement = configManager.getString("key_location_update_displacement", String.valueOf(SMALLEST_DISPLACEMENT));
        String locationUpdateFastestInterval = configManager.getString("key_location_updates_fastest_interval", String.valueOf(FASTEST_UPDATE_INTERVAL));
        String locationUpdateInterval = configManager.getString("key_location_updates_interval", String.valueOf(LOCATION_UPDATES_INTERVAL));
        LogImpl.getLog().debug(TAG + " locationUpdatesAccuracy: " + locationUpdatesAccuracy);
        LogImpl.getLog().debug(TAG + " locationUpdateDisplacement: " + locationUpdateDisplacement);
        LogImpl.getLog().debug(TAG + " locationUpdateFastestInterval: " + locationUpdateFastestInterval);
        LogImpl.getLog().debug(TAG + " locationUpdateInterval: " + locationUpdateInterval);


        LocationRequest request = LocationRequest.create();
        // An accuracy value matching none of the four priorities leaves the request as
        // LocationRequest.create() built it, with no configured values applied.
        switch (Integer.parseInt(locationUpdatesAccuracy)){
            // Most precise location available
            case LocationRequest.PRIORITY_HIGH_ACCURACY :
                // Configured intervals are minutes converted to milliseconds: the default 5 gives
                // 300000 ms and 15 gives 900000 ms.
                request.setInterval(TimeUnit.MINUTES.toMillis(Integer.parseInt(locationUpdateInterval)));
                request.setFastestInterval(TimeUnit.MINUTES.toMillis(Integer.parseInt(locationUpdateFastestInterval)));
                request.setPriority(Integer.parseInt(locationUpdatesAccuracy));
                request.setSmallestDisplacement(Long.parseLong(locationUpdateDisplacement));
                request.setMaxWaitTime(MAX_WAIT_TIME);
                break;
            //Accuracy of Block Level (~100m)
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY :
                // No regular interval is set in this branch, so the interval stays at the value
                // LocationRequest.create() gave; only fastest interval, priority and displacement
                // come from config.
                request.setFastestInterval(TimeUnit.MINUTES.toMillis(Integer.parseInt(locationUpdateFastestInterval)));
                request.setPriority(Integer.parseInt(locationUpdatesAccuracy));
                request.setSmallestDisplacement(Long.parseLong(locationUpdateDisplacement));
                break;
            //Accuracy of City Level (~10 km), single update
            case LocationRequest.PRIORITY_LOW_POWER :
                // Low power asks for a single update, and key_location_updates_interval is not
                // read in this branch.
                request.setExpirationTime(EXPIRATION_TIME);
                request.setNumUpdates(NUMBER_OF_UPDATES);
                request.setFastestInterval(TimeUnit.MINUTES.toMillis(Integer.parseInt(locationUpdateFastestInterval)));
                request.setPriority(Integer.parseInt(locationUpdatesAccuracy));
                request.setSmallestDisplacement(Long.parseLong(locationUpdateDisplacement));
                break;
            // Location requests will be passively fed from other apps.
            case LocationRequest.PRIORITY_NO_POWER :
                // Same settings as the balanced branch apart from the priority value.
                request.setFastestInterval(TimeUnit.MINUTES.toMillis(Integer.parseInt(locationUpdateFastestInterval)));
                request.setPriority(Integer.parseInt(locationUpdatesAccuracy));
                request.setSmallestDisplacement(Long.parseLong(locationUpdateDisplacement));
                break;
        }
        return request;
    }

    /**
     * This method will retrieve the Latitude and Longitude from the provided
     * location object and store it in local storage.
     * @param location
     */
    private void processLocation(Location location) {
        // Writes the same two keys as LocationUpdatesBroadcastReceiver.saveLocation, so whichever
        // source reports last overwrites the other.
        if (location != null) {
            LogImpl.getLog().debug(TAG + " processLocation: ");
            ConfigManager configManager = ConfigManager.getInstance(context);
            configManager.putString("key_fml_location_lat", String.valueOf(location.getLatitude()));
            configManager.putString("key_fml_location_long", String.valueOf(location.getLongitude()));
            printLocation(location);
        } else {
            LogImpl.getLog().debug(TAG + " processLocation: Location Null");
        }
    }


    /**
     * Logging only; it changes no stored state.
     */
    private void printLocation(Location location) {
        if (location != null) {
            LogImpl.getLog().debug(TAG + " printLocation: Latitude" + location.getLatitude());
            LogImpl.getLog().debug(TAG + " printLocation: Longitude" + location.getLongitude());
            LogImpl.getLog().debug(TAG + " printLocation: Provider" + location.getProvider());
        }
    }
}
