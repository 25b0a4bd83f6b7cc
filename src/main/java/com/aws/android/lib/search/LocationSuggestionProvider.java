/*
 * Answers search-box suggestion queries for location names as a ContentProvider. query checks the
 * URI and its arguments. For a suggestion URI that ends in non-empty text, it calls
 * getLocationSuggestion. That method runs a LocationRequest on the calling thread, hands it to
 * onRequestComplete to fill storedSuggestions, and then turns those slots into a MatrixCursor
 * through CreateInitialSuggestions. requestCount counts lookups still open; when it returns to
 * zero the shared AndroidContext provider context is cleared, and the lookup paths set it again
 * when they find it missing. getLocationSuggestion, CreateInitialSuggestions and onRequestComplete
 * are synchronized on the provider instance, which guards the shared slots, counters and cursor.
 */
package com.aws.android.lib.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.aws.android.lib.AndroidCommand;
import com.aws.android.lib.AppType;
import com.aws.android.lib.R;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.forecast.Forecast;
import com.aws.me.lib.data.forecast.ForecastPeriod;
import com.aws.me.lib.data.live.Live;
import com.aws.me.lib.device.AndroidContext;
import com.aws.me.lib.request.LocationRequest;
import com.aws.me.lib.request.Request;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.data.DataListener;
import com.aws.me.lib.request.data.DataManager;
import com.aws.me.lib.request.weather.DataRequest;

/**
 * Search suggestion provider for location queries. Location results are stored on the calling
 * thread before the query builds its cursor.
 */
public class LocationSuggestionProvider extends ContentProvider implements DataListener, RequestListener   {

    /**
     * Each addRow must supply its values in this column order.
     */
    private static final String[] COLUMNS = {
        "_id", // must include this column
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_TEXT_2,
        SearchManager.SUGGEST_COLUMN_ICON_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
    };
    
    /**
     * sUriMatcher is built from this value once, when the class loads, so assigning a new value
     * later does not change which URIs match.
     */
    public static String AUTHORITY = "com.aws.searchauthority.prefix.locationQuery";


    public static final int SEARCH_SUGGEST = 0;
    public static final int SUGGESTION_CONTENT_REFRESH = 1;


    public static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to refresh shortcuts...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SUGGESTION_CONTENT_REFRESH);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SUGGESTION_CONTENT_REFRESH);
        return matcher;
    }
    Thread t = null;
     
    @Override
    public boolean onCreate() {
        // Publishes this provider's context through AndroidContext before the icon is chosen,
        // because that choice only runs when a context is available.
        AndroidContext.setLocationSuggestionProviderContext(getContext());
        if (AndroidContext.getContext() != null)
        {
            icon = R.drawable.icon;
            if (AppType.isElite()) {
            	icon = R.drawable.icon_elite;            	
            }
        }

        // Both counters start at zero; a lookup increments requestCount and its completion
        // decrements it.
        requestCount = 0;
        suggestionCount = 0;
        return true;
    }

    /**
     * The most recently built cursor, replaced on every build; query keeps its own local variable
     * of the same name.
     */
    MatrixCursor cursor;
    /**
     * Allocated in onRequestComplete after a successful lookup that returns locations; it stays
     * null until then.
     */
    private Suggestions[] storedSuggestions;
    private int icon;

    private int requestCount;

    /**
     * Number of slots that CreateInitialSuggestions turns into rows; it is reset to 0 on each
     * location completion, so a failed or empty lookup gives an empty cursor.
     */
    private int suggestionCount;


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        // On platforms older than DONUT (API level 4) no suggestions are produced and null is
        // returned.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT)
            return cursor;

        // selection, selection arguments and sort order are not supported
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allow for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
        switch (sUriMatcher.match(uri)) {

            case SEARCH_SUGGEST:
                String query = null;
                // A path with only the query segment leaves query null, so the result is null
                // rather than a cursor.
                if (uri.getPathSegments().size() > 1) {
                    query = uri.getLastPathSegment();
                }
                if (query != null )
                {
                    // An empty last segment also yields null, so no lookup runs for blank text.
                    if (query.length() < 1) {
                        cursor = null;
                    } else {
                        cursor = getLocationSuggestion(query, projection);
                    }
                } else {
                    cursor = null;
                }
                break;

            case SUGGESTION_CONTENT_REFRESH:
                if (uri.getPathSegments().size() > 1) {
                    query = uri.getLastPathSegment();
                }
                // Shortcut refresh requests always get a null cursor.
                cursor = null;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return cursor;
    }

    /**
     * Runs a full lookup on the calling thread and returns the cursor built from its results; it
     * holds the provider lock for the whole lookup.
     */
    private synchronized Cursor getLocationSuggestion(String str, String[] projection) {

        if (AndroidContext.getContext() == null) {
            AndroidContext.setLocationSuggestionProviderContext(getContext());
        }

        // Counted before the request so that the decrement in onRequestComplete brings the count
        // back to zero, which clears the shared context.
        requestCount++;
        DataManager manager = DataManager.getManager();
        // create the command request if we have not yet done so
        if (!manager.hasCommandRequest()) {
            // The command request is created once and reused by later lookups.
            AndroidCommand.makeCommandRequest();
        }
        LocationRequest request = new LocationRequest(this, str);
        // execute runs on this thread; any exception is swallowed here, and the request still goes
        // to onRequestComplete, where hasError decides whether results are stored.
        try{
            request.execute(DataManager.getManager().getCommand(), null);

        } catch (Exception e){

        }

        // Called directly rather than by the request; the lock is already held and Java monitors
        // are reentrant, so this nested synchronized call does not block.
        onRequestComplete(request);

        // Built from the suggestions stored by the completion above.
        return CreateInitialSuggestions();

    }

    /**
     * Builds a fresh cursor with one row per slot up to suggestionCount; a count of 0 gives an
     * empty cursor with the column header only.
     */
    public synchronized Cursor CreateInitialSuggestions()
    {
            // create the cursor that holds the suggestions
            cursor = new MatrixCursor(COLUMNS);
            if (AndroidContext.getContext() != null)
            {
                icon = AppType.isElite() ? R.drawable.icon_elite : R.drawable.icon;
            }
            // Slots without a location become placeholder rows with empty intent data: with five
            // slots and three locations, rows 3 and 4 are placeholders.
            for(int i = 0; i < suggestionCount; i++)
            {
                if (storedSuggestions[i].suggestionLocation != null  ) {
                    cursor.addRow(new Object[]{
                            Long.getLong("WeatherBug"),
                            storedSuggestions[i].suggestionLocation.toString(),    //TEXT_1
                            getContext().getString(R.string.suggestion_details),
                            Integer.valueOf(icon),           //ICON_1
                            storedSuggestions[i].suggestionLocation.toString(),
                            ("_" + -1),

                    });
                } else {
                cursor.addRow(new Object[]{
                        Long.getLong("WeatherBug"),
                        "WeatherBug",
                        getContext().getString(R.string.suggestion_details),
                        Integer.valueOf(icon),           //ICON_1
                        ("" ),
                        ("_" + -1),

                });
            }
        }
        return cursor;
    }

    /**
     * Called when a request has completed.
     *
     * @param request The request object that is being reported.
     */
    @Override
    public synchronized void onRequestComplete(Request request)
    {
        // Location and data results are both applied directly on the calling thread.
        if (request != null )
        {
            // A finished location lookup replaces all slots; slot contents are filled by
            // getSuggestionsWeatherInfo.
            if (request instanceof LocationRequest) {
                requestCount--;
                // Reset before the error check, so an error leaves zero rows even if older slots
                // still exist.
                suggestionCount = 0;
                if (request.hasError() == false ) {

                    Location[] locs = ((LocationRequest) request).getLocations();
                    if (locs != null && locs.length > 0) {
                        // One location gives one slot; any other positive count gives exactly five
                        // slots, so two locations leave three placeholder slots and eight
                        // locations keep only the first five.
                        if (locs.length == 1) {
                            suggestionCount = locs.length;
                            storedSuggestions = new Suggestions[suggestionCount];
                            storedSuggestions[0] = new Suggestions();
                        }else {
                        suggestionCount = 5;
                        storedSuggestions = new Suggestions[suggestionCount];
                        storedSuggestions[0] = new Suggestions();
                        storedSuggestions[1] = new Suggestions();
                        storedSuggestions[2] = new Suggestions();
                        storedSuggestions[3] = new Suggestions();
                        storedSuggestions[4] = new Suggestions();

                        }
                        getSuggestionsWeatherInfo(locs);
                    }
                }
            } else  if (request instanceof DataRequest) {
                // A data result carries its slot in its optional data; buildSuggestion uses that
                // slot's id to find where to write.
                requestCount--;
                DataRequest dataRequest = (DataRequest)request;
                buildSuggestion(dataRequest);
            }
        }

        // Once every counted request has completed, the shared provider context is cleared; the
        // next lookup sets it again.
        if (requestCount == 0) {
            AndroidContext.setLocationSuggestionProviderContext(null);
        }

    }

    /**
     * Merges a weather result into the slot whose id the request carries. For example, a formatted
     * temperature "72°" and a first forecast period "Sunny" give "72° - Sunny"; with no usable
     * temperature the text becomes " - Sunny", and with no forecast it is just the temperature.
     */
    private void buildSuggestion(DataRequest dataRequest) {
        Suggestions returnedSuggestion = (Suggestions)dataRequest.getOptionalData();
        String currentConditions = "";

        Live live = dataRequest.getLive();

        // A NaN temperature skips both the temperature text and the condition image.
        if (live != null && !Double.isNaN(live.getTemp())) {
            String liveTemp = live.getTempAsFormattedString();
            if (liveTemp != null && liveTemp.length()>0) {
                currentConditions = liveTemp;
            }
            String conditionImageName = live.getConditionsImageString();
            if( conditionImageName != null &&  conditionImageName.length()>0) {
                // getIdentifier maps the image name to a drawable id in this package, returning 0
                // when no drawable has that name.
                storedSuggestions[returnedSuggestion.id].conditionImageResource = getContext().getResources().getIdentifier(conditionImageName, "drawable", getContext().getPackageName());

            }
        }

        // get the forecast at that location
        Forecast forecast = dataRequest.getForecast();
        // if we found a forecast, append today's detailed forecast
        if (forecast != null) {
            ForecastPeriod[] forecastPeriods = forecast.getForecastPeriods();
            if (forecastPeriods != null && forecastPeriods.length>0 ) {
                ForecastPeriod todayPeriod = forecastPeriods[0];
                if (todayPeriod != null) {
                    currentConditions = (currentConditions + " - " +todayPeriod.getDetailedForecast());
                }
            }

        }

        storedSuggestions[returnedSuggestion.id].currentConditions = currentConditions;
    }

    /**
     * Copies locations into the slots in order and numbers each slot with its index, which
     * buildSuggestion later uses as its array position; it also makes sure the shared context and
     * command request exist.
     */
    private void getSuggestionsWeatherInfo(Location[] locs) {


        if (AndroidContext.getContext() == null)
        {
            AndroidContext.setLocationSuggestionProviderContext(getContext());
        }

        DataManager manager = DataManager.getManager();
        // create the command request if we have not yet done so
        if (!manager.hasCommandRequest()) {
            AndroidCommand.makeCommandRequest();
        }

        for(int i = 0; i < suggestionCount; i++)
        {

            // The bounds checks let a five-slot array receive fewer locations; slots past the end
            // of locs keep a null location.
            if (storedSuggestions != null && locs != null && i < storedSuggestions.length && i < locs.length) {
                storedSuggestions[i].suggestionLocation = locs[i];
                storedSuggestions[i].id = i;
            }
        }
    }

    /**
     * One suggestion slot; id equals its index in storedSuggestions.
     */
    public class Suggestions {
        public com.aws.me.lib.data.Location suggestionLocation = null;
        public String currentConditions = "";
        public int conditionImageResource = 0;
        public int id = 0;

        Suggestions() {}
    }

    private Cursor refreshSuggestion(String str, String[] projection) {
        int suggestionIndex = Integer.parseInt(str.trim());

        cursor = new MatrixCursor(COLUMNS);

        cursor.addRow(new Object[]{
                Long.getLong("WeatherBug"),
                storedSuggestions[suggestionIndex].suggestionLocation.toString(),    //TEXT_1
                storedSuggestions[suggestionIndex].currentConditions,
                Integer.valueOf(icon),           //ICON_1
                ("suggest_spinner_while_refreshing"),
                (storedSuggestions[suggestionIndex].suggestionLocation.toString()),
                ("_" + -1),

        });
        return cursor;
    }

    /**
     * Uses the same matcher as query, so any URI that query rejects as unknown is rejected here
     * too.
     */
    @Override
    public String getType(Uri uri) {
        String result;
        switch (sUriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                result = SearchManager.SUGGEST_MIME_TYPE;
                break;
            case SUGGESTION_CONTENT_REFRESH:
                result = SearchManager.SHORTCUT_MIME_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return result;
    }

    // Not supported.
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    // Not supported.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }
    // Not supported.
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Data delivered through this callback is not used; results are read only from completed
     * requests in onRequestComplete.
     */
    @Override
    public void dataReceived(Data data) {
    }

}
