/*
 * Resolves one widget's stored coordinates to a named place through a location web service and
 * records that place in the widget's preferences and in the local database. doWork creates the
 * CompositeDisposable and then calls processInputData, which builds and signs the lookup URL and
 * repeats the request until a non-empty body arrives. parseResponse maps that body to
 * PulseLocation, writes the names into preferences and calls saveLocation. saveLocation updates or
 * inserts a location row, and saveWidget then points the widget row at that location ID. The
 * database steps are RxJava chains that run on the io scheduler and report on the main thread, so
 * they can finish after doWork has already returned success.
 */
package com.aws.android.tsunami.workers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.LocationAddEvent;
import com.aws.android.tsunami.clog.events.LocationUpdateEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.LocationType;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.UUID;

public class PulseLocationWorker extends BaseWorker {
    public static final String TAG = "PulseLocationWorker";
    /**
     * Holds the subscriptions of the database chains. It is created in doWork, so processInputData
     * must not run before doWork, or the add calls in saveLocation and saveWidget would meet null.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Set from key_location_fml in processInputData and read later by saveLocation to choose
     * between the fixed location ID string and a lookup by coordinates.
     */
    private boolean isFML;

    public PulseLocationWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        LogImpl.getLog().debug(TAG + " doWork()");
        try {
            // A fresh container is made on each run, before any chain can be added to it.
            compositeDisposable = new CompositeDisposable();

            Data data = getInputData();
            if (data != null) {
                processInputData(data);
            }
        } catch (Exception ex) {
            // Failures are only logged. The result is success either way, so WorkManager does not
            // retry.
            LogImpl.getLog().debug(TAG + " doWork() " + ex.getMessage());
        }

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }

    @Override
    public void processInputData(Data data) {
        LogImpl.getLog().debug(TAG + " processInputData()");

        // A missing widget ID reads as 0 and selects the preferences passed "0".
        widgetId = data.getInt("appWidgetId", 0);
        preferencesManager = PreferencesManager.getInstance(mContext, String.valueOf(widgetId));
        // Absent coordinates default to 0.0. A non-numeric stored value throws and ends the run in
        // doWork's catch.
        double latitude = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0.0)));
        double longitude = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0.0)));
        LogImpl.getLog().debug(TAG + " processInputData:  Latitude: " + latitude + " Longitude: " + longitude + " WidgetId:" + widgetId);
        // Read before the request, so the branch in saveLocation is fixed by the preference value
        // at the start of the run.
        isFML = preferencesManager.getBoolean("key_location_fml", false);
        if (DeviceInfo.isNetworkAvailable(mContext)) {
            ConfigManager mConfigManager = ConfigManager.getInstance(mContext);
            // An empty base URL leaves "?" with no protocol, so the URL constructor below throws
            // and the catch logs it.
            String ps = mConfigManager.getString("key_base_url_pulse_locations", "");
            // StringBuilder appender
            StringBuilder strBuilder = new StringBuilder(ps);
            strBuilder.append('?');

            addParam(strBuilder, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
            // Only the location type and the "lat,long" pair are sent. Units and station
            // parameters used by the live-data request are not added here.
            addParam(strBuilder, LivePulseParams.LOCATION, String.valueOf(latitude) + "," + String.valueOf(longitude));
            try {
                // Signing happens on the completed URL, so parameters must all be appended first.
                URL authReq = UrlUtils.addAuthenticationParameters("GET", "", new URL(strBuilder.toString()));
                // Log the request without its authentication parameters
                LogImpl.getLog().debug("requestUrl: " + strBuilder.toString());
                // Up to three attempts; nothing is broadcast if all responses are empty
                for (int i = 0; i < MAX_RETRY; i++) {
                    Log.i(TAG, TAG + " Pulse Location Retry: " + i);
                    // A null or empty body triggers the next attempt. An exception here skips the
                    // remaining attempts through the outer catch.
                    String response = Http.getAsStringOKHTTP(authReq.toString(), null);
                    Log.i(TAG, TAG + " Pulse Location Response:" + response);
                    if(!TextUtils.isEmpty(response)) {
                        parseResponse(response);
                        // parseResponse returns as soon as the database chains are subscribed, so
                        // this broadcast can go out before the location and widget rows are
                        // written.
                        sendBroadcast();
                        break;
                    }
                }
            } catch (Exception ex) {
                LogImpl.getLog().debug(TAG + " processInputData " + ex.getMessage());
            }
        }
    }

    @Override
    protected void parseResponse(String response) {
        ObjectMapper mapper = new ObjectMapper();
        PulseLocation pulseLocation = null;
        try {
            // A body that does not map to PulseLocation throws here, skipping every preference
            // write and saveLocation.
            pulseLocation = mapper.readValue(response, PulseLocation.class);
            // Keep the stored lat, lon; fall back to the response values
            double latitude = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(pulseLocation.getLa())));
            double longitude = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(pulseLocation.getLo())));

            pulseLocation.setLa(latitude);
            pulseLocation.setLo(longitude);
            preferencesManager.putString("key_city_name", pulseLocation.getCityName());
            preferencesManager.putString("key_dc_name", pulseLocation.getDisplayCompositeName());
            preferencesManager.putString("key_territory_name", pulseLocation.getTerritoryName());
            preferencesManager.putString("key_country_name", pulseLocation.getCountry());
            preferencesManager.putString("key_dma", pulseLocation.getDMA());
            preferencesManager.putString("key_postal_code", pulseLocation.getPostalCode());
            // Blanking the station and provider IDs makes PulseLiveDataWorker omit those
            // parameters on its next request, while the station name is replaced from this
            // response.
            preferencesManager.putString("key_pulse_station_id", "");
            preferencesManager.putString("key_pulse_station_name", pulseLocation.getStationName());
            preferencesManager.putString("key_pulse_station_provider_id", "");
            // Runs only after every preference write above has succeeded, because an exception
            // jumps straight to the catch.
            saveLocation(mContext, pulseLocation);
        } catch (Exception ex) {
            LogImpl.getLog().debug(TAG + " parseResponse " + ex.getMessage());
        }

    }

    /**
     * Chooses the location row to write. With isFML set, it is the row under the fixed ID string;
     * otherwise it is the row matching the coordinates. A found row is updated in place, and any
     * error from the lookup is treated as "not stored" and leads to an insert. key_location_id is
     * written before the database write completes, so it holds the ID even if that write later
     * fails.
     */
    private void saveLocation(Context context, PulseLocation pulseLocation) {
        if (pulseLocation != null) {
            try {
                LogImpl.getLog().debug(TAG + " saveLocation Lat" + pulseLocation.getLa());
                LogImpl.getLog().debug(TAG + " saveLocation Long" + pulseLocation.getLo());
                LogImpl.getLog().debug(TAG + " saveLocation isFML: " + isFML);
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                if (isFML) {
                    // The lookup uses the fixed ID string, so this branch reads and writes the
                    // same row on every run.
                    DisposableSingleObserver<Location> disposableSingleObserver = databaseManager.getLocation("00000000-1111-0000-1111-000000000000")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    LogImpl.getLog().debug(TAG + " saveLocation onSuccess");
                                    // The fixed ID is assigned whether the row is updated or
                                    // inserted, so the widget is always linked to that one row.
                                    pulseLocation.setLocationID("00000000-1111-0000-1111-000000000000");
                                    preferencesManager.putString("key_location_id", pulseLocation.getLocationID());
                                    // Only a non-null row is updated. Otherwise nothing further
                                    // happens on this path.
                                    if (location != null) {
                                        // update location
                                        DisposableCompletableObserver disposableCompletableObserver = databaseManager.updateLocation(location.id, pulseLocation).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new DisposableCompletableObserver() {
                                                    @Override
                                                    public void onComplete() {
                                                        LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                        // This runs only after the update completes, so the
                                                        // widget is linked once the row holds the new data.
                                                        // The true flag matches this branch.
                                                        saveWidget(context, widgetId, "00000000-1111-0000-1111-000000000000", true);
                                                        clogLocationUpdateEvent(context, pulseLocation);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        LogImpl.getLog().debug(TAG + " saveLocation onError " + e.getMessage());
                                                    }
                                                });
                                        compositeDisposable.add(disposableCompletableObserver);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Any lookup error, not only a missing row, leads to inserting
                                    // a new row under the fixed ID.
                                    LogImpl.getLog().debug(TAG + " saveData onError " + e.getMessage());
                                    pulseLocation.setLocationID("00000000-1111-0000-1111-000000000000");
                                    preferencesManager.putString("key_location_id", pulseLocation.getLocationID());
                                    // Insert new location record
                                    DisposableCompletableObserver disposableCompletableObserver = databaseManager.insertLocation(pulseLocation)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new DisposableCompletableObserver() {
                                                @Override
                                                public void onComplete() {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                    // The widget is linked only after the insert
                                                    // succeeds. An insert error stops the chain here and
                                                    // only logs.
                                                    saveWidget(context, widgetId, "00000000-1111-0000-1111-000000000000", true);
                                                    clogLocationAddEvent(context, pulseLocation);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onError " + e.getMessage());
                                                }
                                            });
                                    compositeDisposable.add(disposableCompletableObserver);
                                }
                            });
                    compositeDisposable.add(disposableSingleObserver);

                } else {


                    // The lookup uses the la and lo values taken from preferences in
                    // parseResponse.
                    DisposableSingleObserver<Location> disposableSingleObserver = databaseManager.getLocation(pulseLocation.getLa(), pulseLocation.getLo())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    LogImpl.getLog().debug(TAG + " saveLocation onSuccess");
                                    if (location != null) {
                                        // The existing row's ID is reused, so repeated refreshes
                                        // at the same coordinates keep the same key_location_id
                                        // and widget link.
                                        pulseLocation.setLocationID(location.getLocationId());
                                        preferencesManager.putString("key_location_id", pulseLocation.getLocationID());
                                        // update location
                                        DisposableCompletableObserver disposableCompletableObserver = databaseManager.updateLocation(location.id, pulseLocation).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new DisposableCompletableObserver() {
                                                    @Override
                                                    public void onComplete() {
                                                        LogImpl.getLog().debug(TAG + " updateLocation onComplete");
                                                        // false matches this branch. The widget is linked to
                                                        // the ID of the row that was just updated.
                                                        saveWidget(context, widgetId, location.getLocationId(), false);
                                                        clogLocationUpdateEvent(context, pulseLocation);
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        LogImpl.getLog().debug(TAG + " updateLocation onError " + e.getMessage());
                                                    }
                                                });
                                        compositeDisposable.add(disposableCompletableObserver);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogImpl.getLog().debug(TAG + " saveData onError " + e.getMessage());
                                    // A new random UUID is made for each insert. The captured
                                    // locationID is what onComplete later links the widget to.
                                    String locationID = UUID.randomUUID().toString();
                                    pulseLocation.setLocationID(locationID);
                                    preferencesManager.putString("key_location_id", pulseLocation.getLocationID());
                                    // Insert new location record
                                    DisposableCompletableObserver disposableCompletableObserver = databaseManager.insertLocation(pulseLocation)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new DisposableCompletableObserver() {
                                                @Override
                                                public void onComplete() {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                    // This runs only after the insert succeeds, so the
                                                    // widget is never pointed at an ID whose insert
                                                    // reported an error.
                                                    saveWidget(context, widgetId, locationID, false);
                                                    clogLocationAddEvent(context, pulseLocation);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onError " + e.getMessage());
                                                }
                                            });
                                    compositeDisposable.add(disposableCompletableObserver);
                                }
                            });
                    compositeDisposable.add(disposableSingleObserver);

                }
            } catch (Exception ex) {
                // Errors thrown while setting up the chains land here. Errors inside the
                // asynchronous callbacks are handled only by their own onError methods.
                LogImpl.getLog().debug(TAG + " saveData " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }


    /**
     * Links the widget row for widgetId to locationId. An existing row is updated, and an error
     * from getWidget leads to inserting a new row. The isFML parameter shadows the field, and
     * callers pass the value matching their saveLocation branch.
     */
    private void saveWidget(Context context, int widgetId, String locationId, boolean isFML) {
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        DisposableSingleObserver<Widget> disposableSingleObserver = databaseManager.getWidget(widgetId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Widget>() {
                    @Override
                    public void onSuccess(Widget widget) {
                        LogImpl.getLog().debug(TAG + " saveWidget onSuccess : ");
                        // A null widget does nothing further.
                        if (widget != null) {
                            LogImpl.getLog().debug(TAG + " saveWidget onSuccess : " + widget.getId());
                            // The new Widget carries the stored row's primary key from
                            // widget.getId(), so updateWidget targets that row. Only the key,
                            // widget ID, location ID and flag are set; no other field is copied
                            // from the stored row.
                            Widget weatherWidget = new Widget();
                            weatherWidget.setId(widget.getId());
                            weatherWidget.setWidgetId(widgetId);
                            weatherWidget.setLocationId(locationId);
                            weatherWidget.setFML(isFML);
                            // This chain uses a plain CompletableObserver, so it is not added to
                            // compositeDisposable. Its onSubscribe only logs.
                            databaseManager.updateWidget(weatherWidget)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    LogImpl.getLog().debug(TAG + " saveWidget onSubscribe");
                                }

                                @Override
                                public void onComplete() {
                                    // clearInvalidLocations runs only after the widget row holds
                                    // the new location ID, so the location just saved is already
                                    // linked when it runs.
                                    LogImpl.getLog().debug(TAG + " saveWidget onComplete");
                                    // Clear all invalid locations
                                    databaseManager.clearInvalidLocations();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogImpl.getLog().debug(TAG + " saveWidget onSubscribe onError : " + e.getMessage());
                                }
                            });

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + " saveWidget onError : " + e.getMessage());
                        // Unlike the update path, no primary key is set here. insertWidget reports
                        // the new row ID as a Long, which is only logged.
                        Widget weatherWidget = new Widget();
                        weatherWidget.setWidgetId(widgetId);
                        weatherWidget.setLocationId(locationId);
                        weatherWidget.setFML(isFML);
                        // Create Widget Record
                        DisposableSingleObserver<Long> disposableSingleObserver = databaseManager.insertWidget(weatherWidget)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<Long>() {
                                    @Override
                                    public void onSuccess(Long rowId) {
                                        // Cleanup follows a successful insert, just as it follows
                                        // a successful update, so both paths end with the widget
                                        // linked before clearInvalidLocations.
                                        LogImpl.getLog().debug(TAG + " saveWidget onSuccess with ROW ID: " + rowId);
                                        // Clear all invalid locations
                                        databaseManager.clearInvalidLocations();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed insert only logs. The location row saved
                                        // earlier stays without a widget link.
                                        LogImpl.getLog().debug(TAG + " saveWidget onError " + e.getMessage());
                                    }
                                });
                        compositeDisposable.add(disposableSingleObserver);
                    }
                });

        compositeDisposable.add(disposableSingleObserver);
    }

    /********CLOG APIs**************************************************************************************************/

    private void clogLocationAddEvent(Context context, PulseLocation pulseLocation) {
        // The add event is built after the location ID has been assigned. Its lat and long are the
        // stored coordinates set in parseResponse, and its city code comes from the response.
        LocationAddEvent logEventPulseLocationAdd = new LocationAddEvent();
        logEventPulseLocationAdd.setKeyLocationId(pulseLocation.getLocationID());
        logEventPulseLocationAdd.setKeyLocationCityId(pulseLocation.getCityCode());
        logEventPulseLocationAdd.setKeyLocationLat(pulseLocation.getLa());
        logEventPulseLocationAdd.setKeyLocationLong(pulseLocation.getLo());
        ClientLoggingHelper.logEvent(context, logEventPulseLocationAdd);
    }

    private void clogLocationUpdateEvent(Context context, PulseLocation pulseLocation) {
        // This carries the same four fields as the add event and is sent only after an update of
        // an existing row completes.
        LocationUpdateEvent logEventPulseLocationUpdate = new LocationUpdateEvent();
        logEventPulseLocationUpdate.setKeyLocationId(pulseLocation.getLocationID());
        logEventPulseLocationUpdate.setKeyLocationCityId(pulseLocation.getCityCode());
        logEventPulseLocationUpdate.setKeyLocationLat(pulseLocation.getLa());
        logEventPulseLocationUpdate.setKeyLocationLong(pulseLocation.getLo());
        ClientLoggingHelper.logEvent(context, logEventPulseLocationUpdate);
    }

}
