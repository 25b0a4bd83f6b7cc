/*
 * Holds one process-wide Retrofit PulseService built from the configured base URL and uses it to
 * build location-search calls. getLocationMatches combines the configured search path, the stored
 * latitude/longitude pair and the URL-encoded search text into query parameters. It runs them
 * through RetrofitServiceUtils.addAuthParamsForGET and returns the prepared Call, or absent if
 * that step throws.
 */
package com.aws.android.tsunami.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.aws.android.tsunami.api.data.LocationSearchResponse;
import com.aws.android.tsunami.config.ConfigManager;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import retrofit2.Call;

// Singleton class of pulse rest api client.
public class PulseClient {
    private Context context;
    private PulseService pulseService;
    private static PulseClient instance = null;

    private PulseClient(Context context) {
        this.context = context;
        pulseService = RetrofitServiceUtils.createRetrofitService(PulseService.class,
                ConfigManager.getInstance(context).getString("key_base_url", ""));
    }

    /**
     * The first caller's context is kept for the life of the process; contexts passed on later
     * calls are ignored.
     */
    public static PulseClient getInstance(Context context) {
        if(instance == null) {
            instance = new PulseClient(context);
        }
        return instance;
    }

    public Optional<Call<LocationSearchResponse>> getLocationMatches(@NonNull String cultureInfo,
                                                               @NonNull String bearerToken,
                                                               @NonNull String searchString) {

        // An unset search path falls back to the empty string, which is then used both for the
        // auth step and as the request path.
        String path = ConfigManager.getInstance(this.context).getString("key_search_path", "");
        String locationStr = getLocationStr(this.context);
        String encodedSearchStr = getEncodedSearchStr(searchString);

        // Add authentication params.
        HashMap<String, String> queryParams = Maps.newHashMap();
        queryParams.put(PulseService.PARAM_LOCATION_TYPE,
                PulseService.PARAM_LOCATION_TYPE_KEY_VALUE_LAT_LONG);
        queryParams.put(PulseService.PARAM_LOCATION_TYPE_KEY_VALUE_LOCATION, locationStr);
        queryParams.put(PulseService.PARAM_SEARCH_STRING, encodedSearchStr);
        Optional<HashMap<String, String>> result = RetrofitServiceUtils.addAuthParamsForGET(path, queryParams);
        if(!result.isPresent()) {
            // Absent means addAuthParamsForGET threw; no call is built in that case.
            return  Optional.absent();
        }
        queryParams = result.get();
        return Optional.of(
                pulseService.getLocationMatches(path,
                RetrofitServiceUtils.AUTHORIZATION_HEADER_BEARER + bearerToken,
                queryParams.get("cultureinfo"),
                PulseService.PARAM_LOCATION_TYPE_KEY_VALUE_LAT_LONG,
                locationStr,
                encodedSearchStr));
    }

    @NonNull
    private String getEncodedSearchStr(@NonNull String searchString) {
        try {
            // Spaces become plus signs and reserved characters become percent escapes, for example
            // "new york" becomes "new+york".
            return URLEncoder.encode(searchString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // This error will never propagate.
            return searchString;
        }
    }

    @NonNull
    private  String getLocationStr(@NonNull Context context) {
        ConfigManager configManager = ConfigManager.getInstance(context);
        // Each coordinate falls back to "0.0" when its key is not stored, giving "0.0,0.0"; stored
        // values 47.6 and -122.3 give "47.6,-122.3".
        String currLocLatStr = configManager.getString("key_fml_location_lat",
                String.valueOf(0.0));
        String currLocLongStr = configManager.getString("key_fml_location_long",
                String.valueOf(0.0));
        return currLocLatStr + "," + currLocLongStr;
    }
}
