/*
 * Wraps a Room database of locations, widgets and client-log events behind one process-wide
 * instance, exposing DAO calls as RxJava Completable, Single and Flowable results for callers to
 * subscribe to. The location insert and update paths copy a PulseLocation field by field into a
 * Location entity. Two multi-step flows subscribe internally, running each read on the io
 * scheduler and each callback on the main thread. deleteWidget looks up a widget and may also
 * remove its location. clearInvalidLocations removes every stored location that is neither marked
 * fixed nor referenced by a widget, logging a remove event for each, and the outcome of its
 * deletes is only logged.
 */
package com.aws.android.tsunami.room;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Room;

import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.LocationRemoveEvent;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.room.dao.ClogEventDAO;
import com.aws.android.tsunami.room.dao.LocationDAO;
import com.aws.android.tsunami.room.dao.WidgetDAO;
import com.aws.android.tsunami.room.entities.ClogEvent;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
    private static final String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Created lazily under the class lock in getInstance and never reset, so every caller shares
     * one database handle.
     */
    private static DatabaseManager instance;
    /**
     * Keeps the context exactly as passed to the first getInstance call; it is read only when
     * logging location remove events.
     */
    private Context context;

    /**
     * Built once in the constructor; every public method reaches its DAO through this field.
     */
    private WeatherBugDatabase database;

    /**
     * Only the first caller's context is used, because later calls find the instance already set
     * and ignore their argument.
     */
    public static synchronized DatabaseManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new DatabaseManager(applicationContext);
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        // Room receives the application context, while the context field keeps the argument as
        // given; build() creates the database object under the name "wbwidget".
        database = Room.databaseBuilder(context.getApplicationContext(), WeatherBugDatabase.class, "wbwidget")
                .build();
        this.context = context;
    }

    /**
     * Returns the DAO's Flowable stream, whereas getLocations returns a Single that yields one
     * list and ends.
     */
    public Flowable<List<Location>> getAllLocations() {
        return database.getLocationDao().getAll();
    }

    public Single<List<Location>> getLocations() {
        return database.getLocationDao().getLocations();
    }

    /**
     * Copies sixteen PulseLocation values onto a fresh Location whose id is left unset, then
     * returns the DAO insert so the caller controls when and where it runs.
     */
    public Completable insertLocation(PulseLocation pulseLocation) {
        LocationDAO locationDAO = database.getLocationDao();
        Location location = new Location();
        location.setLocationId(pulseLocation.getLocationID());
        location.setCityCode(pulseLocation.getCityCode());
        location.setShowBothCompositeNames(pulseLocation.getShowBothCompositeNames());
        location.setDisplayCompositeName(pulseLocation.getDisplayCompositeName());
        location.setGeographicCompositeName(pulseLocation.getGeographicCompositeName());
        location.setStationName(pulseLocation.getStationName());
        location.setCityName(pulseLocation.getCityName());
        location.setTerritoryName(pulseLocation.getTerritoryName());
        location.setTerritoryAbbreviation(pulseLocation.getTerritoryAbbreviation());
        location.setCtrysn(pulseLocation.getCtrysn());
        location.setCountry(pulseLocation.getCountry());
        location.setCtryi3(pulseLocation.getCtryi3());
        location.setLa(pulseLocation.getLa());
        location.setLo(pulseLocation.getLo());
        location.setDma(pulseLocation.getDMA());
        location.setPostalCode(pulseLocation.getPostalCode());
        return locationDAO.insert(location);
    }

    public Single<Location> getLocation(String id) {
        return database.getLocationDao().findByLocationId(id);
    }

    /**
     * Passes the latitude and longitude straight to the DAO lookup with no rounding.
     */
    public Single<Location> getLocation(double lat, double lng) {
        return database.getLocationDao().findByLocationLatLong(lat, lng);
    }

    public Completable deleteLocation(String locationId) {
        return database.getLocationDao().delete(locationId);
    }

    /**
     * Builds the same sixteen-field copy as insertLocation, but also sets the caller's id on the
     * entity before handing it to the DAO update.
     */
    public Completable updateLocation(int id, PulseLocation pulseLocation) {
        LocationDAO locationDAO = database.getLocationDao();
        Location location = new Location();
        location.setId(id);
        location.setLocationId(pulseLocation.getLocationID());
        location.setCityCode(pulseLocation.getCityCode());
        location.setShowBothCompositeNames(pulseLocation.getShowBothCompositeNames());
        location.setDisplayCompositeName(pulseLocation.getDisplayCompositeName());
        location.setGeographicCompositeName(pulseLocation.getGeographicCompositeName());
        location.setStationName(pulseLocation.getStationName());
        location.setCityName(pulseLocation.getCityName());
        location.setTerritoryName(pulseLocation.getTerritoryName());
        location.setTerritoryAbbreviation(pulseLocation.getTerritoryAbbreviation());
        location.setCtrysn(pulseLocation.getCtrysn());
        location.setCountry(pulseLocation.getCountry());
        location.setCtryi3(pulseLocation.getCtryi3());
        location.setLa(pulseLocation.getLa());
        location.setLo(pulseLocation.getLo());
        location.setDma(pulseLocation.getDMA());
        location.setPostalCode(pulseLocation.getPostalCode());
        return locationDAO.update(location);
    }

    public Single<List<Widget>> getAllWidgets() {
        return database.getWidgetDAO().getAll();
    }

    public Single<Long> insertWidget(Widget widget) {
        return database.getWidgetDAO().insert(widget);
    }

    public Single<Widget> getWidget(int wid) {
        return database.getWidgetDAO().findByWidgetId(wid);
    }

    public Completable updateWidget(Widget widget) {
        return database.getWidgetDAO().update(widget);
    }

    /**
     * Fire-and-forget: returns before any delete happens, and every outcome is only logged. It
     * first reads widget wid, then branches on its location id; for a non-fixed location, if the
     * lookup by that id returns exactly one widget the location row is deleted too, and if it
     * returns two or more only the widget is removed.
     */
    public void deleteWidget(int wid) {
        // Captured in a local so the nested anonymous observers can call delete and
        // findByLocationId on it.
        WidgetDAO dao = database.getWidgetDAO();

        LogImpl.getLog().debug(TAG + " delete: " + wid);

        // Each step reads on the io scheduler and delivers its callback on the main thread, from
        // which the next DAO call is again scheduled onto io.
        getWidget(wid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Widget>() {
                      @Override
                      public void onSuccess(Widget widget) {
                          String widgetLocationId = widget.getLocationId();

                          //the fixed location is kept, only the widget is deleted
                          if (isFML(widgetLocationId)) {

                              dao.delete(wid).subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribeWith(new DisposableCompletableObserver() {
                                                         @Override
                                                         public void onComplete() {
                                                             LogImpl.getLog().debug(TAG + " onComplete: ");
                                                         }

                                                         @Override
                                                         public void onError(Throwable e) {
                                                             LogImpl.getLog().debug(TAG + " onError: " + e.getMessage());
                                                         }
                                                     }
                                      );
                          }
                          //any other location
                          else {
                              // Looks up every widget sharing this location id so the location is
                              // removed only when the returned list has a single entry.
                              dao.findByLocationId(widgetLocationId).subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribeWith(new DisposableSingleObserver<List<Widget>>() {
                                          @Override
                                          public void onSuccess(List<Widget> widgets) {
                                              LogImpl.getLog().debug(TAG + " onSuccess: " + widgets.size());

                                              //if only this widget uses the location,
                                              //the location is deleted as well
                                              if (widgets.size() == 1) {
                                                  LogImpl.getLog().debug(TAG + " onSuccess: LocationId " + widgets.get(0).getLocationId());
                                                  // The location id comes from the returned widget
                                                  // rather than widgetLocationId. This delete and the
                                                  // widget delete below are separate subscriptions, so
                                                  // either may finish first and one can fail while the
                                                  // other succeeds.
                                                  deleteLocation(widgets.get(0).getLocationId()).subscribeOn(Schedulers.io())
                                                          .observeOn(AndroidSchedulers.mainThread())
                                                          .subscribeWith(new DisposableCompletableObserver() {
                                                              @Override
                                                              public void onComplete() {
                                                                  LogImpl.getLog().debug(TAG + " onComplete: ");
                                                              }

                                                              @Override
                                                              public void onError(Throwable e) {
                                                                  LogImpl.getLog().debug(TAG + " onError: " + e.getMessage());
                                                              }
                                                          });
                                              }

                                              //widget is deleted
                                              dao.delete(wid).subscribeOn(Schedulers.io())
                                                      .observeOn(AndroidSchedulers.mainThread())
                                                      .subscribeWith(new DisposableCompletableObserver() {
                                                          @Override
                                                          public void onComplete() {
                                                              LogImpl.getLog().debug(TAG + " onComplete: ");
                                                          }

                                                          @Override
                                                          public void onError(Throwable e) {
                                                              LogImpl.getLog().debug(TAG + " onError: " + e.getMessage());
                                                          }
                                                      });
                                          }

                                          @Override
                                          public void onError(Throwable e) {
                                              LogImpl.getLog().debug(TAG + " onError: " + e.getMessage());
                                              e.printStackTrace();
                                          }
                                      });
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          // When the widget lookup fails, neither the widget nor its location is
                          // touched; the error is logged and its stack trace printed.
                          LogImpl.getLog().debug(TAG + " onError: " + e.getMessage());
                          e.printStackTrace();

                      }
                  }
                );


    }

    /**
     * Loads all locations and hands them to the list overload on the main thread. The returned
     * disposable can cancel only this location read, not the widget read or the deletes started
     * afterwards.
     */
    public DisposableSingleObserver<List<Location>> clearInvalidLocations() {
        DisposableSingleObserver<List<Location>> disposable = getLocations().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Location>>() {
                    @Override
                    public void onSuccess(List<Location> locations) {
                        clearInvalidLocations(locations);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
        return disposable;
    }

    /**
     * Compares the given locations against a fresh read of all widgets. Example: locations A, B
     * (marked fixed) and C with one widget whose location id is "a": A matches ignoring case, B is
     * kept because it is fixed, and C gets a remove event and a delete.
     */
    public void clearInvalidLocations(final List<Location> locations) {
        // Final so the anonymous observer can fill it after the widget read completes.
        final ArrayList<String> invalidLocations = new ArrayList<>();

        getAllWidgets().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<Widget>>() {

                    public void onSuccess(List<Widget> widgets) {

                        // Emptied before the scan so the list holds only ids found unreferenced in
                        // this pass.
                        invalidLocations.clear();

                        LogImpl.getLog().debug(TAG + " clearInvalidLocations locations size: " + locations.size());

                        // With a null widget list nothing is deleted. An empty widget list
                        // leaves every non-FML location unreferenced.
                        if (widgets != null) {
                            boolean exists = false;
                            for (Location location : locations) {
                                // Reset for each location, starting as true for a fixed location
                                // so it survives even when the widget list is empty and the inner
                                // loop never runs.
                                exists = location.isFML();
                                for (Widget widget : widgets) {
                                    // Matching ignores case. A widget with a null locationId never
                                    // matches. The isFML check also runs before this loop, so it
                                    // applies when no widget exists.
                                    if (location.locationId.equalsIgnoreCase(widget.locationId)
                                            || location.isFML()) {
                                        exists = true;
                                        break;
                                    }
                                }
                                // The remove event is logged before the id is queued, so it is
                                // recorded even if the later delete fails.
                                if (!exists) {
                                    // Clog Location remove event
                                    clogLocationRemoveEvent(context, location);
                                    invalidLocations.add(location.locationId);
                                }
                            }

                            LogImpl.getLog().debug(TAG + " clearInvalidLocations invalid locations size: " + invalidLocations.size());

                            // Remove invalid locations
                            for (String locationId : invalidLocations) {

                                LogImpl.getLog().debug(TAG + " clearInvalidLocations invalid location: " + locationId);

                                deleteLocation(locationId).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeWith(new DisposableCompletableObserver() {
                                                           @Override
                                                           public void onComplete() {
                                                               LogImpl.getLog().debug(TAG + " clearInvalidLocations onComplete delete location ");
                                                           }

                                                           @Override
                                                           public void onError(Throwable e) {
                                                               LogImpl.getLog().debug(TAG + " clearInvalidLocations onError delete location " + e.getMessage());
                                                           }
                                                       }
                                        );
                            }
                        } else {
                            // A null widget list skips both the scan and all deletions.
                            LogImpl.getLog().debug(TAG + " clearInvalidLocations No Widgets ");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + "clearInvalidLocations onError AllWidgets " + e.getMessage());
                    }
                });
    }

    /**
     * Wraps the string in a new ClogEvent with only its event text set and returns the DAO insert
     * for the caller to subscribe to.
     */
    public Completable insertEvent(String clogEvent) {
        ClogEventDAO clogEventDAO = database.getClogEventDAO();
        ClogEvent event = new ClogEvent();
        event.setEvent(clogEvent);
        return clogEventDAO.insert(event);
    }

    public Single<List<ClogEvent>> getAllEvents() {
        return database.getClogEventDAO().getAll();
    }

    public Completable deleteEvent(int id) {
        return database.getClogEventDAO().delete(id);
    }

    /**
     * Fire-and-forget: subscribes internally to clear every stored event, and the result is only
     * logged.
     */
    public void deleteAllEvents() {
        database.getClogEventDAO().deleteAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        LogImpl.getLog().debug(TAG + " deleteAllEvents onComplete ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogImpl.getLog().debug(TAG + " deleteAllEvents onError " + e.getMessage());
                    }
                });
    }

    /**
     * A null or empty id returns false before the comparison, so equalsIgnoreCase is never called
     * on null; otherwise the id must equal the fixed id string ignoring case.
     */
    private boolean isFML(String locationId) {
        return !TextUtils.isEmpty(locationId) && locationId.equalsIgnoreCase("00000000-1111-0000-1111-000000000000");
    }

    /**
     * Builds a LocationRemoveEvent from the location's id, city code, latitude and longitude and
     * sends it through ClientLoggingHelper with the given context.
     */
    private void clogLocationRemoveEvent(Context context, Location location) {
        LocationRemoveEvent event = new LocationRemoveEvent();
        event.setKeyLocationId(location.locationId);
        event.setKeyLocationCityId(location.getCityCode());
        event.setKeyLocationLat(location.getLa());
        event.setKeyLocationLong(location.getLo());
        ClientLoggingHelper.logEvent(context, event);
    }

}
