package com.aws.android.tsunami.api;

import androidx.annotation.NonNull;

import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Util methods for service rest api clients.
 *
 * Generic methods for creating and configuring rx service class.
 *
 */
public final class RetrofitServiceUtils {

    // Header elements.
    public static final String AUTHORIZATION_HEADER_BEARER = "Bearer ";
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    // logger tag.
    private static final String TAG = "RetrofitServiceUtils";

    /**
     * Prevent utility class of being instantiated.
     */
    private RetrofitServiceUtils() {
    }

    /**
     *Create retrofit service.
     *
     * @param clazz - service to be instantiated.
     * @param baseUrl - REST-api base url.
     * @param <T> - instance object for service.
     * @return the created service instance.
     */
    public static <T> T createRetrofitService(@NonNull final Class<T> clazz,
                                              @NonNull String baseUrl) {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .client(Http.getOkHttpClientWithStdParameters())
                .build();
        return retrofit.create(clazz);
    }

    /**
     *Create retrofit service.
     *
     * @param clazz - service to be instantiated.
     * @param baseUrl - REST-api base url.
     * @param <T> - instance object for service.
     * @return the created service instance.
     */
    public static <T> T createRx_RetrofitService(@NonNull final Class<T> clazz,
                                                 @NonNull String baseUrl) {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Retrofit.Builder retrofitBuilder =  new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(JacksonConverterFactory.create(mapper))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.client(Http.getOkHttpClientWithStdParameters());
        return retrofitBuilder.build().create(clazz);
    }

    /**
     * Add authentication params for HTTP-method GET.
     *
     * @param path - path to rest-api method.
     * @return authentication params for GET-method.
     */
    @NonNull
    public static Optional<HashMap<String, String>> addAuthParamsForGET(@NonNull String path,
                                                                        @NonNull
                                                                        HashMap<String,
                                                                                String> queryParams) {
        // Add authentication params.
        try {
            UrlUtils.addAuthenticationParameters(HTTP_METHOD_GET, "/" + path,
                    "", queryParams, true);
        } catch (Exception e) {
            return Optional.absent();
        }
        return Optional.of(queryParams);
    }
}
