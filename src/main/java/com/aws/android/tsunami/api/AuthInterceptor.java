/*
 * Rewrites outgoing OkHttp requests that carry a needsAuthentication marker header. It moves the
 * URL's query parameters into a map, hands the map to UrlUtils.addAuthenticationParameters,
 * optionally after adding an appInstanceId taken from EntityManager, and writes the map back as
 * the query string. Both marker headers are then stripped from the request. Requests without the
 * marker keep their URL. Any exception during the rewrite is printed, and the unchanged original
 * request, marker headers included, is sent.
 */
package com.aws.android.tsunami.api;

import com.aws.android.tsunami.api.security.utils.UrlUtils;
import com.aws.android.tsunami.em.EntityManager;
import com.aws.android.tsunami.log.LogImpl;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class AuthInterceptor implements Interceptor {

    public static final String KEY_REQUEST_NEEDS_APP_INSTANCE_ID = "needsAppInstanceId";

    public static final String KEY_REQUEST_NEEDS_AUTHENTICATION_HASH = "needsAuthentication";

    public static final String KEY_HTTP_URL_PARAM_APP_INSTANCEID = "appInstanceId";

    private static final String TAG = "AuthInterceptor";


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        if(request  != null) {

            String bodyString = bodyToString( request.body()) ;
            HttpUrl url = request.url();
            // parseBoolean gives false for an absent header, so only a value of "true" in any
            // letter case turns the rewrite on.
            Boolean needsAuth =
                    Boolean.parseBoolean(request.header(KEY_REQUEST_NEEDS_AUTHENTICATION_HASH));

            try {
                HttpUrl.Builder newHttpUrlBuilder = request.url().newBuilder();

                if (needsAuth)
                {
                    // The decoded path is what gets passed on; for example "/a%20b" becomes "/a
                    // b".
                    String urlPath = URLDecoder.decode(url.encodedPath(), "UTF-8");

                    String httpMethod = request.method();

                    Map<String, String> httpUrlParameters = getQueryParameters(url, newHttpUrlBuilder);
                    Boolean needsAppInstanceId =
                            Boolean.parseBoolean(request.header(KEY_REQUEST_NEEDS_APP_INSTANCE_ID));

                    if (needsAppInstanceId) {

                        // Get device Id from application
                        String deviceIdFromApplication = EntityManager.getDeviceId(DataManager.getInstance().getApplication());
                        httpUrlParameters.put(KEY_HTTP_URL_PARAM_APP_INSTANCEID, deviceIdFromApplication);

                    }

                    // Method, decoded path and the full body text are handed over together with
                    // the parameter map.
                    UrlUtils.addAuthenticationParameters(httpMethod, urlPath, bodyString,
                            httpUrlParameters, true);

                    // Re-add all parameters, including the authentication ones, to the url.
                    for (String key : httpUrlParameters.keySet()) {
                        // HashMap order is arbitrary, so parameters may come back in a different
                        // order than the original URL had.
                        newHttpUrlBuilder.addQueryParameter(key, httpUrlParameters.get(key));
                    }
                }

                HttpUrl newHttpUrl = newHttpUrlBuilder.build();

                LogImpl.getLog().debug(TAG + " : " + newHttpUrl.toString());

                Request.Builder httpReqBuilder = request.newBuilder();
                
                httpReqBuilder.removeHeader(KEY_REQUEST_NEEDS_AUTHENTICATION_HASH);
                
                httpReqBuilder.removeHeader(KEY_REQUEST_NEEDS_APP_INSTANCE_ID);
                
                request = httpReqBuilder.url(newHttpUrl).build();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // proceed with rest of the request
        return chain.proceed(request);
    }

    private Map<String, String> getQueryParameters(HttpUrl url,
                                                   HttpUrl.Builder httpUrlBuilder) {
        Map<String, String> queryParams = new HashMap<String, String>();
        // Collect the query parameters and remove them from the builder.
        if (url.queryParameterNames() != null) {
            for (String paramName : url.queryParameterNames()) {

                String paramValue = url.queryParameter(paramName);

                // For a repeated name only the first value is kept while every occurrence is
                // removed, so "?a=1&a=2" ends up as a single a=1.
                queryParams.put(paramName, paramValue);

                httpUrlBuilder.removeAllQueryParameters(paramName);

            }
        }

        return queryParams;

    }

    private String bodyToString(RequestBody body) {

        String bodyString = "";

        if (body != null) {

           try {

               final Buffer buffer = new Buffer();
               // Writing the body into a buffer and reading it back gives its UTF-8 text; a failed
               // write leaves the empty string, which is also the result for a request without a
               // body.
               body.writeTo(buffer);
               bodyString = buffer.readUtf8();
           }
           catch (IOException e){

           }

        }

        return bodyString;
    }

}
