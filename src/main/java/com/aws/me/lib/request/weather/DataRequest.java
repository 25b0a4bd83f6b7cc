/*
 * Fetches one place's current conditions, daily and hourly forecast and alerts from URLs the
 * Command names, and turns the JSON replies into Live, Forecast and NwsAlerts objects. addRequests
 * builds a bit mask that checkCache, getData and the helpers read through has. The unit fields
 * inherited from WeatherRequest decide the units query and how wind speeds are converted. The two
 * inner parsers read their JSON only when a getter is called, so they use the unit fields as they
 * stand at that moment. Results stay in fields until getData copies them out or cacheData stores
 * them.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.alert.nws.NwsAlert;
import com.aws.me.lib.data.alert.nws.NwsAlertParser;
import com.aws.me.lib.data.alert.nws.NwsAlerts;
import com.aws.me.lib.data.alert.nws.NwsAlertsParser;
import com.aws.me.lib.data.forecast.Forecast;
import com.aws.me.lib.data.forecast.ForecastPeriod;
import com.aws.me.lib.data.forecast.hourly.HourlyForecast;
import com.aws.me.lib.data.forecast.hourly.HourlyForecastPeriod;
import com.aws.me.lib.data.live.Live;
import com.aws.me.lib.data.live.LiveParser;
import com.aws.me.lib.data.live.Wind;
import com.aws.me.lib.device.ImageImpl;
import com.aws.me.lib.device.ImageInterface;
import com.aws.me.lib.request.RequestException;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.StationRequest;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.WeatherRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import json.JSONArray;
import json.JSONBoolean;
import json.JSONObject;

/**
 * Loads the weather of one place: the kinds of data added with addRequests, in the units the
 * data manager set. The place's nearest station is looked up first when STATION is asked for and
 * the place has none.
 */
public class DataRequest extends WeatherRequest {

    /** Current conditions: {@link #getLive()}. */
    public static final int LIVE = 1;
    /** The nearest station, for the current conditions. */
    public static final int STATION = 2;
    /** The daily forecast: {@link #getForecast()}. */
    public static final int FORECAST = 4;
    /** The hours of each day of the FORECAST. */
    public static final int HOURLY_FORECAST = 8;
    /** The weather alerts: {@link #getAlerts()}. */
    public static final int ALERTS = 32;

    /**
     * Command keys whose values are the base URLs for each kind; getUrl looks them up, and the
     * location and units query is appended to what it returns.
     */
    private static final String KEY_LIVE = "LiveParser";
    private static final String KEY_FORECAST = "ForecastParser";
    private static final String KEY_HOURLY_FORECAST = "HourlyForecastParser";
    private static final String KEY_ALERTS = "NwsAlertsParser";

    /**
     * Factors from mph, used by windSpeed: 10 mph becomes about 16.09 km/h or about 8.69 knots.
     */
    private static final double KPH_PER_MPH = 1.609344;
    private static final double KNOTS_PER_MPH = 0.868976;

    /**
     * Bit mask of the kinds asked for; it starts at 0, so nothing is fetched or taken from the
     * cache until addRequests is called.
     */
    private int requests;
    /**
     * Each stays null until it is loaded from a reply or taken from the cache.
     */
    private Live live;
    private Forecast forecast;
    private NwsAlerts alerts;

    public DataRequest(RequestListener listener, Location location) {
        super(listener, location);
    }

    /** Adds kinds of data to load: LIVE, STATION, FORECAST, HOURLY_FORECAST, ALERTS, or a sum of them. */
    public void addRequests(int kinds) {
        // OR keeps earlier kinds, so calls add up: LIVE then FORECAST gives 5, and adding LIVE
        // again leaves it at 5.
        requests |= kinds;
    }

    public Live getLive() {
        return live;
    }

    public Forecast getForecast() {
        return forecast;
    }

    public NwsAlerts getAlerts() {
        return alerts;
    }

    /** Copies of the data loaded. */
    public Data[] getData() {
        List<Data> data = new ArrayList<Data>();
        // Fixed order live, forecast, alerts; kinds not loaded are skipped, so the array may be
        // empty.
        for (Data d : new Data[] {live, forecast, alerts}) {
            if (d != null) {
                data.add(d.copy());
            }
        }
        return data.toArray(new Data[data.size()]);
    }

    /** Takes each kind asked for that the cache holds for the place; true if it held any. */
    public boolean checkCache(Cache c) {
        Data cached;
        boolean found = false;
        // The assignment inside the condition keeps a cache result only when the kind is wanted
        // and the cache returned non-null; a fresh Live, Forecast or NwsAlerts for the place is
        // the lookup key, and getCacheDuration bounds how old the entry may be.
        if (has(LIVE) && (cached = c.get(new Live(location), location, getCacheDuration())) != null) {
            live = (Live) cached;
            found = true;
        }
        if (has(FORECAST) && (cached = c.get(new Forecast(null, location), location, getCacheDuration())) != null) {
            forecast = (Forecast) cached;
            found = true;
        }
        if (has(ALERTS) && (cached = c.get(new NwsAlerts(location), location, getCacheDuration())) != null) {
            alerts = (NwsAlerts) cached;
            found = true;
        }
        // True as soon as any one kind came from the cache, even when the others were missing.
        return found;
    }

    public void cacheData(Cache c) {
        // A null cache stores nothing; each loaded object is stored under the place, and unloaded
        // ones are skipped.
        if (c != null) {
            for (Data d : new Data[] {live, forecast, alerts}) {
                if (d != null) {
                    c.put(d, location);
                }
            }
        }
    }

    protected void getData(Command command) throws Exception {
        // Shared query for the live and forecast URLs; the alerts URL builds its own from latitude
        // and longitude and carries no units.
        String where = "?location=" + location.getCenterLatitude() + "," + location.getCenterLongitude();
        String units = "&units=" + (standardUnits ? "english" : "metric");
        // Kinds are fetched in this order; an exception from any step stops the later ones, while
        // fields already assigned keep their new values.
        if (has(LIVE)) {
            String stationId = location.getStationId();
            // A station is searched only when the place has none and STATION was asked for;
            // otherwise the live URL goes out without a stationid.
            if (stationId == null && has(STATION)) {
                stationId = findStation(command);
            }
            String url = getUrl(command, KEY_LIVE) + where + units;
            live = new Live(new ServerLiveParser(getJson(stationId == null ? url : url + "&stationid=" + stationId)), location);
        }
        // HOURLY_FORECAST is read only inside this branch because addHours fills the periods of
        // the forecast just built; without FORECAST it has no effect.
        if (has(FORECAST)) {
            forecast = new Forecast(readForecast(getJson(getUrl(command, KEY_FORECAST) + where + units)), location);
            if (has(HOURLY_FORECAST)) {
                addHours(getJson(getUrl(command, KEY_HOURLY_FORECAST) + where + units));
            }
        }
        if (has(ALERTS)) {
            JSONObject reply = getJson(getUrl(command, KEY_ALERTS) + "?latitude=" + location.getCenterLatitude()
                    + "&longitude=" + location.getCenterLongitude());
            // Both the "r" object and its "nl" array must be present; either one missing fails the
            // request with this message.
            JSONObject result = reply.getObject("r");
            JSONArray list = result == null ? null : result.getArray("nl");
            if (list == null) {
                throw new RequestException("No alert list in the reply");
            }
            alerts = new NwsAlerts(new ServerAlertsParser(list), location);
        }
    }

    private boolean has(int kind) {
        // With requests at 5, has(FORECAST) is 5 & 4 = 4, true, and has(ALERTS) is 5 & 32 = 0,
        // false.
        return (requests & kind) != 0;
    }

    /** The id of the station nearest to the place, or null when there is none. */
    private String findStation(Command command) throws Exception {
        // Runs a nested request synchronously with no listener and no cache and without personal
        // stations; any exception it throws leaves getData.
        StationRequest stationRequest = new StationRequest(null, location);
        stationRequest.setIncludePersonalWeatherStations(false);
        stationRequest.execute(command, null);
        Location[] stations = stationRequest.getLocations();
        // The station list is nearest first, so the first entry's id is taken; an empty list gives
        // null.
        return stations.length > 0 ? stations[0].getStationId() : null;
    }

    /** One period a day from the reply's day and night points ("dfp"), in the order given. */
    private ForecastPeriod[] readForecast(JSONObject reply) throws RequestException {
        JSONArray points = reply.getArray("dfp");
        if (points == null) {
            throw new RequestException("No forecast in the reply");
        }
        // LinkedHashMap keeps dates in first-seen order, so periods follow the reply, and a day
        // point and a night point with the same date fill one period.
        Map<String, ForecastPeriod> days = new LinkedHashMap<String, ForecastPeriod>();
        for (int i = 0; i < points.getSize(); i++) {
            JSONObject point = points.getObject(i);
            String date = day(text(point, "fdls"));
            ForecastPeriod period = days.get(date);
            if (period == null) {
                // The second argument is true for metric, the reverse of standardUnits.
                period = new ForecastPeriod(dayName(date), !standardUnits);
                days.put(date, period);
            }
            String icon = iconName(number(point, "ic"));
            JSONBoolean night = point.getBoolean("intp");
            // A point whose "intp" is missing or false counts as day.
            if (night != null && night.getValue()) {
                period.setNight(number(point, "t"), icon, text(point, "dd"));
            } else {
                period.setDay(number(point, "t"), icon, text(point, "dd"));
            }
        }
        return days.values().toArray(new ForecastPeriod[days.size()]);
    }

    /** Gives each day of the forecast its hours from the reply's hourly points ("hfp"). */
    private void addHours(JSONObject reply) throws RequestException {
        JSONArray points = reply.getArray("hfp");
        if (points == null) {
            throw new RequestException("No hourly forecast in the reply");
        }
        // Hourly points grouped by date in first-seen order, the same way readForecast groups the
        // daily ones.
        Map<String, List<HourlyForecastPeriod>> hours = new LinkedHashMap<String, List<HourlyForecastPeriod>>();
        for (int i = 0; i < points.getSize(); i++) {
            JSONObject point = points.getObject(i);
            String time = text(point, "hdls");
            if (!hours.containsKey(day(time))) {
                hours.put(day(time), new ArrayList<HourlyForecastPeriod>());
            }
            // Precipitation chance and humidity are truncated to int; wind speed is converted from
            // mph to the chosen unit and labelled with the matching unit name.
            hours.get(day(time)).add(new HourlyForecastPeriod(utcMillis(time), number(point, "t"),
                    number(point, "fl"), (int) number(point, "pp"), (int) number(point, "h"),
                    windSpeed(number(point, "ws")), compassPoint(number(point, "wd")),
                    iconName(number(point, "ic")), !standardUnits, windUnit()));
        }
        List<String> dates = new ArrayList<String>(hours.keySet());
        ForecastPeriod[] periods = forecast.getForecastPeriods();
        // Days are matched by position, not by date: the i-th hourly date goes to the i-th
        // forecast period, and the loop stops at the shorter list, so extra hourly days are
        // dropped and later forecast days get no hours.
        for (int i = 0; i < periods.length && i < dates.size(); i++) {
            List<HourlyForecastPeriod> day = hours.get(dates.get(i));
            periods[i].setHourlyForecast(new HourlyForecast(day.toArray(new HourlyForecastPeriod[day.size()])));
        }
    }

    /** The date part ("2026-12-17") of a local time "2026-12-17T07:00:00". */
    private static String day(String localTime) throws RequestException {
        // Under ten characters means no full yyyy-MM-dd prefix, and that fails the whole request
        // rather than dropping the point.
        if (localTime == null || localTime.length() < 10) {
            throw new RequestException("No date in the reply: " + localTime);
        }
        return localTime.substring(0, 10);
    }

    /** The day of the week of a date, e.g. "Thursday". */
    private static String dayName(String date) throws RequestException {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Parsing and formatting both in UTC keep the date unchanged; noon only fills the time
        // part that utcMillis needs.
        return format.format(utcMillis(date + "T12:00:00"));
    }

    /** A local time read as if it were UTC, in milliseconds since the epoch. */
    private static long utcMillis(String localTime) throws RequestException {
        // Reading local time as UTC keeps the clock fields as given: a 07:00 reading comes out as
        // 07:00 when formatted in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(localTime).getTime();
        } catch (ParseException e) {
            throw new RequestException("Bad time in the reply: " + localTime);
        }
    }

    /** The drawable name of a conditions icon number, e.g. 12 gives "cond012". */
    private static String iconName(double icon) {
        // The cast truncates, so 7.9 gives "cond007"; NaN gives null.
        return Double.isNaN(icon) ? null : String.format(Locale.US, "cond%03d", (int) icon);
    }

    /** The compass point of a wind direction in degrees, e.g. 190 gives "S". */
    private static String compassPoint(double degrees) {
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Rounds to the nearest of eight 45-degree sectors, and % 8 folds the top back to north:
        // 350 / 45 = 7.78 rounds to 8, and 8 % 8 = 0 gives "N".
        return Double.isNaN(degrees) ? null : points[(int) Math.round(degrees / 45.0) % 8];
    }

    /** A wind speed the server gives in mph, in the wind units asked for. */
    private double windSpeed(double mph) {
        // Any windUnits other than 1 or 2, including 0, leaves the speed in mph.
        return windUnits == 1 ? mph * KPH_PER_MPH : windUnits == 2 ? mph * KNOTS_PER_MPH : mph;
    }

    private String windUnit() {
        // The label follows the same choice as windSpeed, with the same fallback to mph.
        return windUnits == 1 ? "km/h" : windUnits == 2 ? "knots" : "mph";
    }

    /**
     * Reads current conditions from the live reply: the observation "o" (t temperature, ic icon,
     * id description, h humidity, dp dew point, fl feels-like, ws wind speed in mph, wd wind
     * direction in degrees, otls local time) and the day's high/low "hl" (th, tl).
     */
    private class ServerLiveParser implements LiveParser {

        private final JSONObject observation;
        private final JSONObject highLow;

        /**
         * Both objects are checked up front, so a reply missing either fails here rather than when
         * a getter runs.
         */
        ServerLiveParser(JSONObject reply) throws RequestException {
            observation = reply.getObject("o");
            highLow = reply.getObject("hl");
            if (observation == null || highLow == null) {
                throw new RequestException("No observation in the reply");
            }
        }

        private double reading(String key) {
            return number(observation, key);
        }

        public String getTime() {
            String time = text(observation, "otls");
            // Characters 11 to 16 of yyyy-MM-ddTHH:mm:ss are hour and minute: a time ending
            // "T07:05:00" yields "07:05".
            return time == null || time.length() < 16 ? null : time.substring(11, 16);
        }

        public String getDate() {
            String time = text(observation, "otls");
            return time == null || time.length() < 10 ? null : time.substring(0, 10);
        }

        public double getTemp() {
            return reading("t");
        }

        public int getWindDeg() {
            // The cast truncates the degrees to a whole number.
            return (int) reading("wd");
        }

        public double getWindSpeed() {
            // Converted on each read, using the request's windUnits at that moment.
            return windSpeed(reading("ws"));
        }

        public String getWindDirection() {
            return compassPoint(reading("wd"));
        }

        public String getGustWindDirection() {
            return null;
        }

        /**
         * Readings the reply does not carry come back as NaN, null or 0 in this and the getters
         * like it.
         */
        public double getGustWindSpeed() {
            return Double.NaN;
        }

        public double getRainfallToday() {
            return Double.NaN;
        }

        public double getRainfallRate() {
            return Double.NaN;
        }

        public double getBarometer() {
            return Double.NaN;
        }

        public double getHumidity() {
            return reading("h");
        }

        public double getHighTemp() {
            return number(highLow, "th");
        }

        public double getLowTemp() {
            return number(highLow, "tl");
        }

        public double getDewPoint() {
            return reading("dp");
        }

        public String getWindChillLabel() {
            // The value shown under this label is the feels-like "fl" reading.
            return "Feels Like";
        }

        public double getWindChill() {
            return reading("fl");
        }

        public double getMonthlyRain() {
            return Double.NaN;
        }

        public double getTemperatureRate() {
            return Double.NaN;
        }

        public double getHumidityRate() {
            return Double.NaN;
        }

        public double getBarometerRate() {
            return Double.NaN;
        }

        public double getHighHumidity() {
            return Double.NaN;
        }

        public double getLowHumidity() {
            return Double.NaN;
        }

        public double getHighBarometer() {
            return Double.NaN;
        }

        public double getLowBarometer() {
            return Double.NaN;
        }

        public double getMaxRainRate() {
            return Double.NaN;
        }

        public long getGustTime() {
            return 0;
        }

        public String getAvgWindDirection() {
            return null;
        }

        public double getAvgWindSpeed() {
            return Double.NaN;
        }

        public double getIndoorTemp() {
            return Double.NaN;
        }

        public double getAuxTemp() {
            return Double.NaN;
        }

        public String getLight() {
            return null;
        }

        public double getYearlyRain() {
            return Double.NaN;
        }

        public double getIndoorTempRate() {
            return Double.NaN;
        }

        public double getAuxTempRate() {
            return Double.NaN;
        }

        public double getLightRate() {
            return Double.NaN;
        }

        public Wind[] getWindData() {
            return null;
        }

        public ImageInterface getConditionsImage() {
            String name = getConditionsImageString();
            // Null when the icon number is NaN, since iconName then gives no name.
            return name == null ? null : ImageImpl.loadImage(name);
        }

        public int getConditionsImageId() {
            return (int) reading("ic");
        }

        public String getConditionsImageString() {
            return iconName(reading("ic"));
        }

        public String getDescription() {
            return text(observation, "id");
        }

        public boolean isTemperatureDataInMetric() {
            return !standardUnits;
        }

        public boolean isWindDataInMetric() {
            // Only km/h (1) counts as metric; knots do not.
            return windUnits == 1;
        }

        public int getWindUnits() {
            return windUnits;
        }

        public long getSunriseTime() {
            return 0;
        }

        public long getSunsetTime() {
            return 0;
        }
    }

    /** Reads the alert list "nl": id, nm name, msg message, idt issued, edt expires (UTC). */
    private class ServerAlertsParser implements NwsAlertsParser {

        private final JSONArray list;

        ServerAlertsParser(JSONArray list) {
            this.list = list;
        }

        public NwsAlert[] getAlerts() {
            NwsAlert[] result = new NwsAlert[list.getSize()];
            // Taken once per getAlerts call, so every alert built in that call shares the same
            // received time.
            final long received = System.currentTimeMillis();
            for (int i = 0; i < result.length; i++) {
                final JSONObject alert = list.getObject(i);
                // Each anonymous parser keeps its JSON object and reads it only when a getter is
                // called.
                result[i] = new NwsAlert(new NwsAlertParser() {
                    public String getAlertId() {
                        return text(alert, "id");
                    }

                    public String getAlertType() {
                        // Type and title both come from the "nm" name.
                        return text(alert, "nm");
                    }

                    public String getAlertTitle() {
                        return text(alert, "nm");
                    }

                    public String getAlertMessage() {
                        return text(alert, "msg");
                    }

                    public String getAlertPosted() {
                        return text(alert, "idt");
                    }

                    public String getAlertTimeout() {
                        return text(alert, "edt");
                    }

                    public long getAlertTimeoutUtc() {
                        // An expiry that does not parse as yyyy-MM-dd'T'HH:mm:ss yields 0 instead
                        // of failing.
                        try {
                            return utcMillis(getAlertTimeout());
                        } catch (RequestException e) {
                            return 0;
                        }
                    }

                    public int getState() {
                        return 0;
                    }

                    public long getReceivedTime() {
                        return received;
                    }
                }, location);
            }
            return result;
        }
    }
}
