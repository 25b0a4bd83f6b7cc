package com.aws.android.tsunami.api;

import com.aws.android.tsunami.api.data.LocationSearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PulseService {
    /**
     * Searches returns a list of locations based on the query string
     *
     * @param path          - path to the resource
     * @param authorization - bearer token
     * @param cultureinfo   - culture info
     * @param locationType  - type of location
     * @param location      - location string lat,lon
     * @param searchString  - the query string used to find locations
     *
     * @return call for a {@link LocationSearchResponse} with location details
     */
    @GET("{path}")
    @Headers({"Content-type: application/json; charset=utf-8",
            "needsAuthentication: true",
            "needsAppInstanceId: false"})
    Call<LocationSearchResponse> getLocationMatches(@Path(value = "path", encoded = true)
                                                             String path,
                                                    @Header(HEADER_AUTHORIZATION) String authorization,
                                                    @Query("cultureinfo") String cultureinfo,
                                                    @Query(PARAM_LOCATION_TYPE) String locationType,
                                                    @Query(PARAM_LOCATION_TYPE_KEY_VALUE_LOCATION) String location,
                                                    @Query(PARAM_SEARCH_STRING) String searchString);

    String HEADER_AUTHORIZATION = "Authorization";

    // Location param keys.
    String PARAM_LOCATION_TYPE = "locationtype";
    String PARAM_LOCATION_TYPE_KEY_VALUE_LAT_LONG = "latitudelongitude";
    String PARAM_LOCATION_TYPE_KEY_VALUE_LOCATION = "location";

    // Search string param key.
    String PARAM_SEARCH_STRING = "searchstring";
}
