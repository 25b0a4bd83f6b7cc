/*
 * Refreshes the stored weather data for one home-screen widget by calling several remote endpoints
 * in turn on a private background thread. loadData starts the thread and posts downloadData, which
 * loads the widget's preferences and saved coordinates and then, if the network is up, runs the
 * station, location, live, alerts and forecast downloads one after another. Each download builds a
 * query URL with addParam, signs it, retries empty replies, parses the JSON with Jackson and
 * writes the results into the widget's PreferencesManager, which all helpers share through a
 * field. Location results are also written to the database through RxJava chains (saveLocation,
 * then saveWidget), and widget refresh broadcasts are sent only once the widget's configuration is
 * marked done.
 */
package com.aws.android.tsunami.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.aws.android.tsunami.api.Http;
import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.clog.ClientLoggingHelper;
import com.aws.android.tsunami.clog.events.LocationAddEvent;
import com.aws.android.tsunami.clog.events.LocationUpdateEvent;
import com.aws.android.tsunami.config.ConfigManager;
import com.aws.android.tsunami.data.DailyForecastPoint;
import com.aws.android.tsunami.data.NotificationResponse;
import com.aws.android.tsunami.data.PulseDailyForecastData;
import com.aws.android.tsunami.data.PulseLiveData;
import com.aws.android.tsunami.data.PulseLocation;
import com.aws.android.tsunami.data.PulseStationData;
import com.aws.android.tsunami.data.Station;
import com.aws.android.tsunami.enums.LivePulseParams;
import com.aws.android.tsunami.enums.LocationType;
import com.aws.android.tsunami.enums.UrlParam;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.android.tsunami.preferences.PreferencesManager;
import com.aws.android.tsunami.room.DatabaseManager;
import com.aws.android.tsunami.room.entities.Location;
import com.aws.android.tsunami.room.entities.Widget;
import com.aws.android.tsunami.utils.DeviceInfo;
import com.aws.android.tsunami.widget.WidgetManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The Data manager class
 */
public class DataManager {
    private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Upper bound on HTTP requests per endpoint per load: the retry loops return without parsing
     * once three requests have come back empty.
     */
    private final static int MAX_RETRY = 3;

    /**
     * Background thread that runs downloadData; created with the instance, so each DataManager
     * owns exactly one such thread.
     */
    private HandlerThread handlerThread = new HandlerThread("DataManager");

    /**
     * Bound to handlerThread's looper in loadData; it is used only to post the download Runnable,
     * and its handleMessage does nothing.
     */
    private Handler handler;

    private Context context;
    /**
     * Per-widget preferences, assigned in downloadData before any download runs; every download,
     * parse and save helper reads and writes through this field, so none of them may be called
     * before downloadData sets it.
     */
    private PreferencesManager preferencesManager;
    /**
     * Collects the RxJava subscriptions made by saveLocation and saveWidget; a fresh container is
     * created on each downloadData run.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Supplies the base URL for each endpoint; an empty base URL leaves only the query string, so
     * new URL throws and that download is skipped.
     */
    private ConfigManager configManager;
    /**
     * Read from the widget's preferences in downloadData; saveLocation uses it to choose between
     * the fixed device-location key and a lookup by coordinates.
     */
    private boolean isFML;

    /**
     * The Data manager constructor
     *
     * @param context the context
     */
    public DataManager(Context context) {
        this.context = context;
        configManager = ConfigManager.getInstance(context);
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static DataManager getInstance(Context context) {
        // Returns a new DataManager on every call rather than a shared one, so each caller gets
        // its own handler thread and preferences field.
        return new DataManager(context);
    }

    /**
     * Load data.
     *
     * @param widgetId the widget id
     * @param locationId the location id
     */
    public void loadData(int widgetId, String locationId) {
        Log.i(TAG, TAG + " loadData: widgetId: " + widgetId + " locationId: " + locationId);
        // Precondition: call loadData at most once per instance, because a Java thread can be
        // started only once and downloadData quits this thread when it finishes.
        handlerThread.start();
        // Messages are ignored; the handler only serves as a way to run a Runnable on the looper
        // of the thread started above.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

            }
        };
        // The whole download sequence runs on handlerThread, so loadData returns immediately and
        // the HTTP calls stay off the caller's thread.
        handler.post(() -> downloadData(widgetId, locationId));
    }

    /**
     * The main downloader for the widget data
     *
     * @param widgetId the widget id
     * @param locationId the location id
     */
    private void downloadData(int widgetId, String locationId) {
        try {
            // Preferences are scoped by the widget id as a string, so each widget keeps its own
            // location, station, temperature and forecast values.
            preferencesManager = PreferencesManager.getInstance(context, String.valueOf(widgetId));
            isFML = preferencesManager.getBoolean("key_location_fml", false);
            // Missing coordinates default to the string "0.0", which parses to 0.0; a stored value
            // that is not a number throws NumberFormatException, which the catch below logs,
            // skipping every download.
            double lat = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(0d)));
            double lon = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(0d)));
            Log.i(TAG, TAG + " downloadData: widgetId: " + widgetId + " locationId: " + locationId
                    + " lat: " + lat + " lon: " + lon);
            // Replaced on every run; the subscriptions it collects finish on RxJava schedulers,
            // independent of handlerThread.
            compositeDisposable = new CompositeDisposable();
            // With no network, nothing is requested and no broadcast is sent; the previously
            // stored values stay in preferences.
            if (DeviceInfo.isNetworkAvailable(context)) {
                // The downloads are synchronous and run in this order on the same thread, each one
                // reading preferences that earlier steps may have written; the station download
                // sends no broadcast, while the other four each send one on success, so a load can
                // refresh the widget up to four times.
                downloadStationData(widgetId, locationId, lat, lon);
                downloadLocationData(widgetId, locationId, lat, lon);
                downloadLiveData(widgetId, locationId, lat, lon);
                downloadAlertsData(widgetId, locationId, lat, lon);
                downloadForecastData(widgetId, locationId, lat, lon);
                Log.i(TAG, TAG + " downloadData Complete ");
            } else {
                Log.i(TAG, TAG + " downloadData No Internet ");
            }
        } catch (Exception e) {
            // Each download catches its own exceptions, so this mainly handles failures while
            // reading preferences or the coordinates before any request is made.
            Log.i(TAG, TAG + " downloadData: Exception: " + e.getMessage());
        } finally {
            // Runs on success, on no network and on exception alike; quitSafely lets the looper
            // finish pending work and then ends the thread, which is why loadData cannot be
            // repeated on this instance.
            handlerThread.quitSafely();
        }
    }

    /**
     * Download live data
     */
    private void downloadLiveData(int widgetId, String locationId, double lat, double lon) {
        // Station and provider ids come from preferences; an empty string (the default, or what
        // parseLocationResponse stores) means the matching query parameter is left out below.
        String snId = preferencesManager.getString("key_pulse_station_id", "");
        String pnId = preferencesManager.getString("key_pulse_station_provider_id", "");
        LogImpl.getLog().debug(TAG + " processInputData:  StationId: " + snId
                + " ProviderId: " + pnId);

        // Empty default means a missing configuration yields a URL of just the query string, which
        // new URL rejects, so the method logs and returns.
        final String LIVE_FEED_BASE_URL = configManager.getString("key_base_url_pulse_live_data", "");
        StringBuilder sb = new StringBuilder(LIVE_FEED_BASE_URL);
        // The '?' makes the builder non-empty and tells addParam that the next parameter needs no
        // '&' before it.
        sb.append('?');
        addParam(sb, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
        // Latitude and longitude are joined with a comma, for example 47.6 and -122.3 become
        // "47.6,-122.3"; the value is appended as is, without URL encoding.
        addParam(sb, LivePulseParams.LOCATION, String.valueOf(lat) + "," + String.valueOf(lon));
        addParam(sb, LivePulseParams.UNITS, "english");
        addParam(sb, LivePulseParams.VERBOSE, "false");

        // Optional parameters are added only when a value exists, so an unknown station does not
        // produce an empty name=value pair.
        if (!TextUtils.isEmpty(snId)) {
            addParam(sb, LivePulseParams.SNID, snId);
        }
        if (!TextUtils.isEmpty(pnId)) {
            addParam(sb, LivePulseParams.PNID, pnId);
        }
        try {
            // Authentication parameters are added to the finished URL, so every parameter must be
            // appended before this call.
            final URL authUrl = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
            LogImpl.getLog().debug("url: " + sb.toString());
            int tryNumber = 0;
            String response;
            do {
                // Trace with three empty replies: tryNumber goes 0, 1, 2, 3 across three requests;
                // on the fourth pass 3 >= MAX_RETRY returns, so nothing is parsed and no broadcast
                // is sent.
                if (tryNumber >= MAX_RETRY) return;
                LogImpl.getLog().debug(TAG + " Pulse Live Data Retry: " + tryNumber);
                tryNumber++;
                // An exception thrown by the request is not retried; it leaves the loop and lands
                // in the outer catch, which only logs it.
                response = Http.getAsStringOKHTTP(authUrl.toString(), null);
                LogImpl.getLog().debug(TAG + " Pulse Live Data Response: " + response);
            } while (TextUtils.isEmpty(response));

            /** get a mapper instance */
            final ObjectMapper mapper = new ObjectMapper();
            try {
                PulseLiveData liveData;
                // Any JSON mapping error jumps to the inner catch, which logs it; the broadcast
                // below still runs, so the widget redraws with whatever values were stored before.
                liveData = mapper.readValue(response, PulseLiveData.class);
                // Observation and high/low blocks are checked separately, so a reply with only one
                // of them updates only that group of keys.
                if (liveData.getObservation() != null) {
                    preferencesManager.putString("key_current_temperature", String.valueOf(liveData.getObservation().getTemperature()));
                    preferencesManager.putInt("key_temperature_icon_code", liveData.getObservation().getIconCode());
                    preferencesManager.putString("key_temperature_desc", liveData.getObservation().getDescription());
                }
                if (liveData.getHighLow() != null) {
                    LogImpl.getLog().debug(TAG + " parseResponse() Hi:" + liveData.getHighLow().getTemperatureHigh());
                    LogImpl.getLog().debug(TAG + " parseResponse() Low: " + liveData.getHighLow().getTemperatureLow());
                    // High and low temperatures are stored as strings built with String.valueOf,
                    // so the widget reads them with getString, not a numeric getter.
                    preferencesManager.putString("key_temperature_high", String.valueOf(liveData.getHighLow().getTemperatureHigh()));
                    preferencesManager.putString("key_temperature_low", String.valueOf(liveData.getHighLow().getTemperatureLow()));
                }
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " parseResponse() " + e.getMessage());
            }
            // Reached after a non-empty reply whether or not parsing succeeded; sendBroadcast
            // itself decides if the widget is notified.
            sendBroadcast(widgetId);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " processInputData() " + e.getMessage());
        }
    }

    /**
     * Download location data
     */
    private void downloadLocationData(int widgetId, String locationId, double lat, double lon) {
        // Needs only location type and coordinates; no units or station ids apply to this request.
        final String LOCATION_BASE_URL = ConfigManager.getInstance(context).getString("key_base_url_pulse_locations", "");
        StringBuilder sb = new StringBuilder(LOCATION_BASE_URL);
        sb.append('?');
        addParam(sb, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
        addParam(sb, LivePulseParams.LOCATION, String.valueOf(lat) + "," + String.valueOf(lon));
        try {
            final URL authUrl = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
            LogImpl.getLog().debug(TAG + "url: " + sb.toString());
            int tryNumber = 0;
            String response;
            do {
                // Same three-request limit as the other downloads: after three empty replies the
                // method returns without parsing or broadcasting.
                if (tryNumber >= MAX_RETRY) return;
                LogImpl.getLog().debug(TAG + " Pulse Location Retry: " + tryNumber);
                tryNumber++;
                response = Http.getAsStringOKHTTP(authUrl.toString(), null);
                LogImpl.getLog().debug(TAG + " Pulse Location Response:" + response);
            } while (TextUtils.isEmpty(response));
            // Parse errors are handled inside parseLocationResponse, so the broadcast after it
            // runs even when the reply could not be mapped.
            parseLocationResponse(widgetId, response);
            sendBroadcast(widgetId);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " processInputData " + e.getMessage());
        }
    }

    /**
     * Parse location response.
     *
     * @param widgetId the widget id
     * @param response the response
     */
    protected void parseLocationResponse(int widgetId, String response) {
        final ObjectMapper mapper = new ObjectMapper();
        PulseLocation pl;
        try {
            pl = mapper.readValue(response, PulseLocation.class);
            // Stored coordinates win over the server's: the reply's latitude and longitude are
            // used only as the default when the preference key is missing, so the saved location
            // keeps the widget's own position.
            final double pulse_lat = Double.parseDouble(preferencesManager.getString("key_location_lat", String.valueOf(pl.getLa())));
            final double pulse_lon = Double.parseDouble(preferencesManager.getString("key_location_long", String.valueOf(pl.getLo())));
            pl.setLa(pulse_lat);
            pl.setLo(pulse_lon);
            // Names, DMA and postal code are copied from the reply into preferences for the widget
            // to display.
            preferencesManager.putString("key_city_name", pl.getCityName());
            preferencesManager.putString("key_dc_name", pl.getDisplayCompositeName());
            preferencesManager.putString("key_territory_name", pl.getTerritoryName());
            preferencesManager.putString("key_country_name", pl.getCountry());
            preferencesManager.putString("key_dma", pl.getDMA());
            preferencesManager.putString("key_postal_code", pl.getPostalCode());
            // Station and provider ids are reset to empty strings while the station name is taken
            // from the location reply; downloadLiveData leaves empty ids out of its query.
            preferencesManager.putString("key_pulse_station_id", "");
            preferencesManager.putString("key_pulse_station_name", pl.getStationName());
            preferencesManager.putString("key_pulse_station_provider_id", "");

            // Database work starts here and finishes asynchronously on RxJava schedulers after
            // this method returns.
            saveLocation(context, widgetId, pl);

        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " parseResponse " + e.getMessage());
        }
    }

    /**
     * Download station data
     */
    private void downloadStationData(int widgetId, String locationId, double lat, double lon) {
        // Units are fixed to "english" for the station lookup, unlike the forecast request, which
        // follows the user's degree setting.
        final String STATIONS_BASE_URL = configManager.getString("key_base_url_pulse_stations_data", "");
        StringBuilder sb = new StringBuilder(STATIONS_BASE_URL);
        sb.append('?');
        addParam(sb, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
        addParam(sb, LivePulseParams.LOCATION, String.valueOf(lat) + "," + String.valueOf(lon));
        addParam(sb, LivePulseParams.UNITS, "english");
        try {
            final URL authUrl = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
            int tryNumber = 0;
            String response;
            do {
                // After three empty replies the method returns, leaving the previously stored
                // station values unchanged.
                if (tryNumber >= MAX_RETRY) return;
                LogImpl.getLog().debug(TAG + " Pulse Stations Retry: " + tryNumber);
                tryNumber++;
                response = Http.getAsStringOKHTTP(authUrl.toString(), null);
                LogImpl.getLog().debug(TAG + " Pulse Stations Response: " + response);
            } while (TextUtils.isEmpty(response));
            final ObjectMapper mapper = new ObjectMapper();
            try {
                PulseStationData pulseStationData;
                pulseStationData = mapper.readValue(response, PulseStationData.class);
                // Unlike the other downloads, this path sends no broadcast, since it only stores
                // station ids used by later requests.
                saveStationsData(pulseStationData);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " parseResponse " + e.getMessage());
            }
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " processInputData " + e.getMessage());
        }
    }

    /**
     * Save stations data
     *
     * @param pulseStationData the pulse station data
     */
    private void saveStationsData(PulseStationData pulseStationData) {
        // Only a non-null result with a non-empty station list is used; otherwise nothing is
        // written and the old station values remain.
        if (pulseStationData.getResult() != null && pulseStationData.getResult().getStations() != null && pulseStationData.getResult().getStations().size() > 0) {
            // Only the first station in the list is kept; any others are ignored.
            Station station = pulseStationData.getResult().getStations().get(0);
            preferencesManager.putString("key_pulse_station_id", station.getStationID());
            preferencesManager.putString("key_pulse_station_name", station.getStationName());
            // Provider id is stored as a string, through String.valueOf, so downloadLiveData can
            // read it back with getString.
            preferencesManager.putString("key_pulse_station_provider_id", String.valueOf(station.getProviderID()));
            LogImpl.getLog().debug(TAG + " saveStationsData " + station.getStationID());
            LogImpl.getLog().debug(TAG + " saveStationsData " + station.getProviderID());
        }
    }

    /**
     * Download forecast data
     */
    private void downloadForecastData(int widgetId, String locationId, double lat, double lon) {
        // Missing setting defaults to Fahrenheit, so units start as "english" and switch to
        // "metric" only when the flag is stored as false.
        final boolean isFDegreeSelected = preferencesManager.getBoolean("key_f_degree_selected", true);
        String units = isFDegreeSelected ? "english" : "metric";
        final String FORECAST_BASE_URL = configManager.getString("key_base_url_pulse_forecast_data", "");
        StringBuilder sb = new StringBuilder(FORECAST_BASE_URL);
        sb.append('?');
        addParam(sb, LivePulseParams.LOCATION_TYPE, LocationType.LATITUDE_LONGITUDE);
        addParam(sb, LivePulseParams.LOCATION, String.valueOf(lat) + "," + String.valueOf(lon));
        addParam(sb, LivePulseParams.UNITS, units);
        addParam(sb, LivePulseParams.VERBOSE, "false");
        try {
            final URL authUrl = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
            LogImpl.getLog().debug("url: " + sb.toString());
            int tryNumber = 0;
            String response;
            do {
                // After three empty replies the method returns without touching the stored
                // forecast or broadcasting.
                if (tryNumber >= MAX_RETRY) return;
                LogImpl.getLog().debug(TAG + " Pulse Forecast Data Retry: " + tryNumber);
                tryNumber++;
                response = Http.getAsStringOKHTTP(authUrl.toString(), null);
                Log.i(TAG, TAG + " Pulse Forecast Data Response: " + response);
            } while (TextUtils.isEmpty(response));
            final ObjectMapper mapper = new ObjectMapper();
            try {
                PulseDailyForecastData pulseDailyForecastData;
                pulseDailyForecastData = mapper.readValue(response, PulseDailyForecastData.class);
                // Any exception while saving, including an index error from a short forecast list,
                // is caught here and logged, and the broadcast below still runs.
                saveForecastData(pulseDailyForecastData);
            } catch (Exception e) {
                LogImpl.getLog().debug(TAG + " parseResponse() " + e.getMessage());
            }
            sendBroadcast(widgetId);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " processInputData() " + e.getMessage());
        }
    }

    /**
     * Save forecast data
     *
     * @param pulseForecastData the pulse forecast data
     */
    private void saveForecastData(PulseDailyForecastData pulseForecastData) {
        // Only checks that the list is not empty; the branches below index up to 11 (daytime
        // first) or 10 (night first), and a shorter list throws before any preference is written.
        if (pulseForecastData.getDailyForecastPoints() != null && pulseForecastData.getDailyForecastPoints().size() > 0) {
            LogImpl.getLog().debug(TAG + " saveForecastData forecast data size" + pulseForecastData.getDailyForecastPoints().size());
            List<DailyForecastPoint> forecastDataList = pulseForecastData.getDailyForecastPoints();
            List<String> daysList;
            List<Integer> dayIconList;
            List<String> tempRangeList;
            // Periods are taken as alternating day and night entries, and the first entry's flag
            // picks which layout applies.
            if (!forecastDataList.get(0).isNightTimePeriod()) {
                // Day period use DAY as start date
                daysList = new ArrayList<>();
                // Six dates from the even indices 0, 2, 4, 6, 8 and 10; in this branch those are
                // the daytime entries.
                for (int index = 0; index < 6; index++) {
                    daysList.add(forecastDataList.get(index * 2).getForecastDateLocalString());
                }

                // Icons come from the same even, daytime indices as the dates, so each slot shows
                // the day period's icon.
                dayIconList = new ArrayList<>();
                for (int index = 0; index < 6; index++) {
                    dayIconList.add(forecastDataList.get(index * 2).getIconCode());
                }

                tempRangeList = new ArrayList<>();
                // Each range pairs a daytime entry with the following night entry: slot 0 is "t0 -
                // t1", slot 1 is "t2 - t3", and so on up to "t10 - t11"; temperatures are joined
                // as given by getTemperature.
                tempRangeList.add(forecastDataList.get(0).getTemperature() + " - " + forecastDataList.get(1).getTemperature());
                tempRangeList.add(forecastDataList.get(2).getTemperature() + " - " + forecastDataList.get(3).getTemperature());
                tempRangeList.add(forecastDataList.get(4).getTemperature() + " - " + forecastDataList.get(5).getTemperature());
                tempRangeList.add(forecastDataList.get(6).getTemperature() + " - " + forecastDataList.get(7).getTemperature());
                tempRangeList.add(forecastDataList.get(8).getTemperature() + " - " + forecastDataList.get(9).getTemperature());
                tempRangeList.add(forecastDataList.get(10).getTemperature() + " - " + forecastDataList.get(11).getTemperature());
            } else {
                // Start with NO for Night Only
                daysList = new ArrayList<>();
                // Dates use the even indices 0 to 10 here too, although the list starts with a
                // night entry.
                for (int index = 0; index < 6; index++) {
                    daysList.add(forecastDataList.get(index * 2).getForecastDateLocalString());
                }

                dayIconList = new ArrayList<>();
                // Slot 0 uses the first, night, entry's icon; slots 1 to 5 use the odd indices 1,
                // 3, 5, 7 and 9.
                dayIconList.add(forecastDataList.get(0).getIconCode());
                dayIconList.add(forecastDataList.get(1).getIconCode());
                dayIconList.add(forecastDataList.get(3).getIconCode());
                dayIconList.add(forecastDataList.get(5).getIconCode());
                dayIconList.add(forecastDataList.get(7).getIconCode());
                dayIconList.add(forecastDataList.get(9).getIconCode());

                tempRangeList = new ArrayList<>();
                // With no daytime value for the first day, slot 0 shows the literal "NO" before
                // the night temperature, for example "NO - 58"; later slots pair index 1 with 2, 3
                // with 4, up to 9 with 10.
                tempRangeList.add("NO - " + forecastDataList.get(0).getTemperature());
                tempRangeList.add(forecastDataList.get(1).getTemperature() + " - " + forecastDataList.get(2).getTemperature());
                tempRangeList.add(forecastDataList.get(3).getTemperature() + " - " + forecastDataList.get(4).getTemperature());
                tempRangeList.add(forecastDataList.get(5).getTemperature() + " - " + forecastDataList.get(6).getTemperature());
                tempRangeList.add(forecastDataList.get(7).getTemperature() + " - " + forecastDataList.get(8).getTemperature());
                tempRangeList.add(forecastDataList.get(9).getTemperature() + " - " + forecastDataList.get(10).getTemperature());
            }
            // All three lists hold exactly six entries by this point, and the writes happen only
            // here, so an index failure above leaves every slot's previous values intact.
            for (int index = 0; index < 6; index++) {
                LogImpl.getLog().debug(TAG + " parseResponse() " + daysList.get(index));
                LogImpl.getLog().debug(TAG + " parseResponse() " + dayIconList.get(index));
                LogImpl.getLog().debug(TAG + " parseResponse() " + tempRangeList.get(index));
                // Keys carry the slot number as a suffix, for example key_forecast_day0 through
                // key_forecast_day5, with matching icon and range keys.
                preferencesManager.putString("key_forecast_day" + index, daysList.get(index));
                preferencesManager.putInt("key_forecast_day_icon" + index, dayIconList.get(index));
                preferencesManager.putString("key_forecast_day_range" + index, tempRangeList.get(index));
            }
        }
    }

    /**
     * Download alerts data
     */
    private void downloadAlertsData(int widgetId, String locationId, double lat, double lon) {
        final String PULSE_ALERTS_ALL_STATUS = configManager.getString("key_base_url_pulse_alerts", "");
        StringBuilder sb = new StringBuilder(PULSE_ALERTS_ALL_STATUS);
        sb.append('?');
        // Uses plain string parameter names and the locationId passed to loadData, which no other
        // download uses.
        addParam(sb, "emLocationId", locationId);
        addParam(sb, "latitude", String.valueOf(lat));
        addParam(sb, "longitude", String.valueOf(lon));
        LogImpl.getLog().debug(TAG + " Pulse Alerts URL :" + sb.toString());
        try {
            final URL authUrl = UrlUtils.addAuthenticationParameters("GET", "", new URL(sb.toString()));
            int tryNumber = 0;
            String response;
            do {
                // After three empty replies the method returns and the stored alert count keeps
                // its old value.
                if (tryNumber >= MAX_RETRY) return;
                LogImpl.getLog().debug(TAG + " Pulse Alerts Retry: " + tryNumber);
                tryNumber++;
                response = Http.getAsStringOKHTTP(authUrl.toString(), null);
                Log.i(TAG, TAG + " Pulse Alerts Response: " + response);
            } while (TextUtils.isEmpty(response));

            /** get a mapper instance */
            final ObjectMapper mapper = new ObjectMapper();
            try {
                NotificationResponse notificationResponse = mapper.readValue(response, NotificationResponse.class);
                // A null response, missing data or notification array, or an empty array all store
                // a count of 0, so a location with no alerts clears an earlier count.
                if (notificationResponse != null && notificationResponse.notificationData != null
                        && notificationResponse.notificationData.notifications != null
                        && notificationResponse.notificationData.notifications.length > 0) {
                    Log.i(TAG, TAG + " notificationResponse.notificationData.notifications.length:  " + notificationResponse.notificationData.notifications.length);
                    // Only the number of notifications is stored; their contents are not kept.
                    preferencesManager.putInt("key_pulse_alerts_count", notificationResponse.notificationData.notifications.length);
                } else {
                    Log.i(TAG, TAG + " alertsData no active results ");
                    preferencesManager.putInt("key_pulse_alerts_count", 0);
                }
            } catch (Exception e) {
                // On a mapping error nothing is written, so the previous count remains, while the
                // broadcast below still runs.
                LogImpl.getLog().debug(TAG + " parseResponse " + e.getMessage());
            }
            sendBroadcast(widgetId);
        } catch (Exception e) {
            LogImpl.getLog().debug(TAG + " processInputData " + e.getMessage());
        }
    }

    /**
     * Add param
     *
     * @param sb    the wrapper
     * @param param the parameter
     * @param value the value
     */
    private void addParam(StringBuilder sb, String param, String value) {
        // Assumes the builder is non-empty, which holds because every caller appends '?' first;
        // '&' is added only when the last character is neither '?' nor '&', so for base B the
        // calls give B?a=1&b=2.
        char lastChar = sb.charAt(sb.length() - 1);
        if (lastChar != '?' && lastChar != '&') {
            sb.append('&');
        }
        sb.append(param);
        sb.append('=');
        // Name and value are appended verbatim, with no URL encoding.
        sb.append(value);
    }

    /**
     * Add param
     *
     * @param sb       the wrapper
     * @param param    the parameter
     * @param urlParam the urlParam param
     */
    private void addParam(StringBuilder sb, LivePulseParams param, UrlParam urlParam) {
        // Lets an enum that implements UrlParam, such as LocationType.LATITUDE_LONGITUDE, be
        // passed as a value; its getParamName result becomes the value text.
        addParam(sb, param, urlParam.getParamName());
    }

    /**
     * Add param
     *
     * @param sb    the wrapper
     * @param param the parameter
     * @param value the value
     */
    protected void addParam(StringBuilder sb, LivePulseParams param, String value) {
        // Same separator rule as the String overload, but the parameter name comes from
        // LivePulseParams.getParamName.
        char lastChar = sb.charAt(sb.length() - 1);
        if (lastChar != '?' && lastChar != '&') {
            sb.append('&');
        }
        sb.append(param.getParamName());
        sb.append('=');
        sb.append(value);
    }

    /**
     * Send broadcast.
     *
     * @param widgetId the widget id
     */
    private void sendBroadcast(int widgetId) {
        // Stored data is written even when this flag is false; only the refresh broadcast is
        // skipped until configuration is marked done.
        if (preferencesManager.getBoolean("key_configuration_done", false)) {
            WidgetManager.getInstance(context).sendBroadcast(widgetId);
        }
    }

    /**
     * Save location.
     *
     * @param context  the context
     * @param widgetId the widget id
     * @param pl       the pulse location
     */
    private void saveLocation(Context context, int widgetId, PulseLocation pl) {
        // A null location skips all database work; other failures while building the RxJava chains
        // are caught below.
        if (pl != null) {
            try {
                LogImpl.getLog().debug(TAG + " saveLocation Lat" + pl.getLa());
                LogImpl.getLog().debug(TAG + " saveLocation Long" + pl.getLo());
                LogImpl.getLog().debug(TAG + " saveLocation isFML: " + isFML);
                DatabaseManager databaseManager = DatabaseManager.getInstance(context);
                DisposableSingleObserver<Location> disposableSingleObserver;
                // Chooses how to find an existing row: device-location widgets use one fixed
                // location key, others look for a saved row with the same coordinates.
                if (isFML) {
                    // Use FML for device location
                    final String FML_KEY = "00000000-1111-0000-1111-000000000000";
                    // Lookup runs on the io scheduler and its callbacks run on the Android main
                    // thread, so the preference writes in these callbacks happen on the main
                    // thread.
                    disposableSingleObserver = databaseManager.getLocation(FML_KEY)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Location>() {
                                @Override
                                public void onSuccess(@io.reactivex.annotations.NonNull com.aws.android.tsunami.room.entities.Location entity) {
                                    LogImpl.getLog().debug(TAG + " saveLocation onSuccess");
                                    // Assign the FML location id
                                    pl.setLocationID(FML_KEY);
                                    // Save this location id in preferences to show weather information associated with it
                                    preferencesManager.putString("key_location_id", pl.getLocationID());
                                    // Update this entity with the new attributes from server
                                    if (entity != null) {
                                        // Overwrites the existing row, identified by its database
                                        // id, with the freshly parsed attributes; only after the
                                        // update completes is the widget row linked to the key and
                                        // an update event logged.
                                        DisposableCompletableObserver disposableCompletableObserver = databaseManager.updateLocation(entity.id, pl)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new DisposableCompletableObserver() {
                                                    @Override
                                                    public void onComplete() {
                                                        LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                        saveWidget(context, widgetId, FML_KEY, true);
                                                        clogLocationUpdateEvent(context, pl);
                                                    }

                                                    @Override
                                                    public void onError(Throwable throwable) {
                                                        LogImpl.getLog().debug(TAG + " saveLocation onError " + throwable.getMessage());
                                                    }
                                                });
                                        // Added to compositeDisposable so the nested update
                                        // subscription is held together with the outer lookup.
                                        compositeDisposable.add(disposableCompletableObserver);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    // Any lookup error leads to inserting a new row under the
                                    // fixed key, which is followed by an add event rather than an
                                    // update event.
                                    LogImpl.getLog().debug(TAG + " saveData onError " + throwable.getMessage());
                                    // Assign the FML location id
                                    pl.setLocationID(FML_KEY);
                                    // Save this location id in preferences to show weather information associated with it
                                    preferencesManager.putString("key_location_id", pl.getLocationID());
                                    // insert the current entity
                                    DisposableCompletableObserver disposableCompletableObserver = databaseManager.insertLocation(pl)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new DisposableCompletableObserver() {
                                                @Override
                                                public void onComplete() {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                    // Widget row is saved only after the insert
                                                    // completes, so it never points at a location id
                                                    // whose insert failed.
                                                    saveWidget(context, widgetId, FML_KEY, true);
                                                    clogLocationAddEvent(context, pl);
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    Log.i(TAG, TAG + " saveLocation onError " + throwable.getMessage());
                                                }
                                            });
                                    compositeDisposable.add(disposableCompletableObserver);
                                }
                            });
                    // Outer lookup subscription is added after subscribeWith returns, while its
                    // callbacks may still be pending.
                    compositeDisposable.add(disposableSingleObserver);
                } else {
                    // Look up the location by its coordinates
                    disposableSingleObserver = databaseManager.getLocation(pl.getLa().doubleValue(), pl.getLo().doubleValue())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Location>() {
                                @Override
                                public void onSuccess(@io.reactivex.annotations.NonNull com.aws.android.tsunami.room.entities.Location entity) {
                                    // A row with the same coordinates is reused rather than
                                    // duplicated.
                                    LogImpl.getLog().debug(TAG + " saveLocation onSuccess");
                                    // Update this entity with the new attributes from server
                                    if (entity != null) {
                                        // Keeps the existing row's location id, so preferences and
                                        // the widget row keep pointing at the same id across
                                        // refreshes.
                                        pl.setLocationID(entity.getLocationId());
                                        // Save this location id in preferences to show weather information associated with it
                                        preferencesManager.putString("key_location_id", pl.getLocationID());
                                        DisposableCompletableObserver disposableCompletableObserver = databaseManager.updateLocation(entity.id, pl)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new DisposableCompletableObserver() {
                                                    @Override
                                                    public void onComplete() {
                                                        LogImpl.getLog().debug(TAG + " updateLocation onComplete");
                                                        // Links the widget to the reused location id with
                                                        // the device-location flag set to false.
                                                        saveWidget(context, widgetId, entity.getLocationId(), false);
                                                        clogLocationUpdateEvent(context, pl);
                                                    }

                                                    @Override
                                                    public void onError(Throwable throwable) {
                                                        LogImpl.getLog().debug(TAG + " updateLocation onError " + throwable.getMessage());
                                                    }
                                                });
                                        compositeDisposable.add(disposableCompletableObserver);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    LogImpl.getLog().debug(TAG + " saveData onError " + throwable.getMessage());
                                    // Any lookup error triggers an insert under a fresh random
                                    // UUID, so every new coordinate pair gets its own location id.
                                    String locationId = UUID.randomUUID().toString();
                                    // Assign a new location id
                                    pl.setLocationID(locationId);
                                    // Save this location id in preferences to show weather information associated with it
                                    preferencesManager.putString("key_location_id", pl.getLocationID());
                                    // insert the current entity
                                    DisposableCompletableObserver disposableCompletableObserver = databaseManager.insertLocation(pl)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new DisposableCompletableObserver() {
                                                @Override
                                                public void onComplete() {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onComplete");
                                                    // Widget row is written only after the insert
                                                    // completes, using the UUID generated above.
                                                    saveWidget(context, widgetId, locationId, false);
                                                    clogLocationAddEvent(context, pl);
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    LogImpl.getLog().debug(TAG + " saveLocation onError " + throwable.getMessage());
                                                }
                                            });
                                    compositeDisposable.add(disposableCompletableObserver);
                                }
                            });
                    compositeDisposable.add(disposableSingleObserver);
                }
            } catch (Exception e) {
                // Catches exceptions thrown while building the chains; errors inside the
                // asynchronous callbacks are handled in their own onError methods.
                LogImpl.getLog().debug(TAG + " saveData " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Save widget.
     *
     * @param context    the context
     * @param widgetId   the widget id
     * @param locationId the location id
     * @param isFML      the is fml
     */
    private void saveWidget(Context context, int widgetId, String locationId, boolean isFML) {
        // Upserts the widget row: an existing row is updated in place, otherwise a new row is
        // inserted, and either path then calls clearInvalidLocations.
        DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        DisposableSingleObserver disposableSingleObserver = databaseManager.getWidget(widgetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Widget>() {
                    @Override
                    public void onSuccess(@io.reactivex.annotations.NonNull Widget entity) {
                        LogImpl.getLog().debug(TAG + " saveWidget onSuccess : ");
                        if (entity != null) {
                            LogImpl.getLog().debug(TAG + " saveWidget onSuccess : " + entity.getId());
                            // A new Widget object carries the existing row's id, so updateWidget
                            // replaces that row instead of adding another.
                            Widget widget = new Widget();
                            widget.setId(entity.getId());
                            widget.setWidgetId(widgetId);
                            widget.setLocationId(locationId);
                            widget.setFML(isFML);

                            // Update callbacks run on the main thread; onSubscribe only logs.
                            databaseManager.updateWidget(widget)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new CompletableObserver() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            LogImpl.getLog().debug(TAG + " saveWidget onSubscribe");
                                        }

                                        @Override
                                        public void onComplete() {
                                            LogImpl.getLog().debug(TAG + " saveWidget onComplete");
                                            // Called only after the widget points at its new
                                            // location id, so the cleanup sees the current link.
                                            databaseManager.clearInvalidLocations();
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            LogImpl.getLog().debug(TAG + " saveWidget onSubscribe onError : " + throwable.getMessage());
                                        }
                                    });

                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any lookup error is treated as no row for this widget, so a new widget
                        // row is inserted.
                        LogImpl.getLog().debug(TAG + " saveWidget onError : " + throwable.getMessage());
                        // insert a new widget with widgetId
                        Widget widget = new Widget();
                        // No row id is set here, leaving the id to the insert, which reports the
                        // new row id to onSuccess.
                        widget.setWidgetId(widgetId);
                        widget.setLocationId(locationId);
                        widget.setFML(isFML);
                        DisposableSingleObserver disposableSingleObserver = databaseManager.insertWidget(widget)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<Long>() {
                                    @Override
                                    public void onSuccess(@io.reactivex.annotations.NonNull Long rowId) {
                                        LogImpl.getLog().debug(TAG + " saveWidget onSuccess with ROW ID: " + rowId);
                                        // Cleanup runs after a successful insert, as it does after
                                        // an update.
                                        databaseManager.clearInvalidLocations();
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        LogImpl.getLog().debug(TAG + " saveWidget onError " + throwable.getMessage());
                                    }
                                });
                        compositeDisposable.add(disposableSingleObserver);
                    }
                });
        compositeDisposable.add(disposableSingleObserver);
    }

    /**
     * Builds an add event from the location's id, city code and coordinates and hands it to
     * ClientLoggingHelper; saveLocation calls it only after a new location row has been inserted.
     */
    private void clogLocationAddEvent(Context context, PulseLocation pl) {
        LocationAddEvent locationAddEvent = new LocationAddEvent();
        locationAddEvent.setKeyLocationId(pl.getLocationID());
        locationAddEvent.setKeyLocationCityId(pl.getCityCode());
        locationAddEvent.setKeyLocationLat(pl.getLa());
        locationAddEvent.setKeyLocationLong(pl.getLo());

        ClientLoggingHelper.logEvent(context, locationAddEvent);

    }

    /**
     * Logs the same fields as the add event, but as an update event, called after an existing
     * location row has been overwritten.
     */
    private void clogLocationUpdateEvent(Context context, PulseLocation pl) {
        LocationUpdateEvent locationUpdateEvent = new LocationUpdateEvent();
        locationUpdateEvent.setKeyLocationId(pl.getLocationID());
        locationUpdateEvent.setKeyLocationCityId(pl.getCityCode());
        locationUpdateEvent.setKeyLocationLat(pl.getLa());
        locationUpdateEvent.setKeyLocationLong(pl.getLo());

        ClientLoggingHelper.logEvent(context, locationUpdateEvent);

    }

}
