/*
 * Signs API requests with an HMAC-SHA256 hash. The map form puts the auth id and a timestamp in
 * seconds into params, then builds a newline-joined message from the method, the path, the
 * key-sorted params and the body, and stores the Base64 hash back in params. The URL form copies
 * the query into a map, runs the map form on it and rebuilds the query.
 */
package com.aws.android.tsunami.api.security.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.aws.android.tsunami.BuildConfig;
import com.aws.android.tsunami.api.DataManager;
import com.aws.android.tsunami.utils.Utils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.aws.android.tsunami.constants.Constants.KEY_HTTP_URL_PARAM_AUTH_ID;
import static com.aws.android.tsunami.constants.Constants.KEY_HTTP_URL_PARAM_CULTURE_INFO;
import static com.aws.android.tsunami.constants.Constants.KEY_HTTP_URL_PARAM_HASH;
import static com.aws.android.tsunami.constants.Constants.KEY_HTTP_URL_PARAM_TIMESTAMP;

/**
 * Signs API requests: adds the auth id, a timestamp and a hash of the request (method, path,
 * sorted query parameters, timestamp and body) keyed with the app's hash key.
 */
public class UrlUtils {

    /**
     * Adds the authentication parameters to params.
     *
     * @param addCultureInfo also adds the device's culture code as "cultureinfo" when absent
     */
    public static void addAuthenticationParameters(String httpMethod, String urlPath, String body,
                                                   Map<String, String> params,
                                                   boolean addCultureInfo) throws Exception {
        // Culture info is added only when asked for and absent; "en-us" is used while DataManager
        // has no Application yet.
        if (addCultureInfo && !params.containsKey(KEY_HTTP_URL_PARAM_CULTURE_INFO)) {
            Context context = DataManager.getInstance().getApplication();
            params.put(KEY_HTTP_URL_PARAM_CULTURE_INFO, context == null ? "en-us" : Utils.getCultureCode(context));
        }
        // Drops any earlier hash so that re-signing a map never feeds the old hash into the new
        // message.
        params.remove(KEY_HTTP_URL_PARAM_HASH);
        params.put(KEY_HTTP_URL_PARAM_AUTH_ID, BuildConfig.AUTH_ID_ANDROID_PROD);
        // Whole seconds, truncated: 1234999 ms gives "1234".
        params.put(KEY_HTTP_URL_PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000));

        // Sorting the keys in a TreeMap keeps the message independent of the map's order. For
        // example, GET on /a with b=2 and a=1 gives "GET\n/a\na=1\nb=2\n" followed by the body.
        StringBuilder message = new StringBuilder(httpMethod).append('\n').append(urlPath);
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            message.append('\n').append(param.getKey()).append('=').append(param.getValue());
        }
        // A null body is hashed as empty, so the message always ends with a newline.
        message.append('\n').append(body == null ? "" : body);

        Mac mac = Mac.getInstance("HmacSHA256");
        // Failures here, such as an unknown algorithm, propagate through the throws Exception
        // clause.
        mac.init(new SecretKeySpec(BuildConfig.HASH_KEY_ANDROID_PROD.getBytes("UTF-8"), "HmacSHA256"));
        byte[] hash = mac.doFinal(message.toString().getBytes("UTF-8"));
        // NO_WRAP keeps the hash on one line with no trailing newline, so it fits in a query
        // value.
        params.put(KEY_HTTP_URL_PARAM_HASH, Base64.encodeToString(hash, Base64.NO_WRAP));
    }

    /**
     * Returns url with the authentication parameters added to its query.
     */
    public static URL addAuthenticationParameters(String httpMethod, String body, URL url) throws Exception {
        Uri uri = Uri.parse(url.toString());
        Map<String, String> params = new HashMap<>();
        // getQueryParameter decodes the value and keeps only the first one, so a repeated name
        // collapses to one entry.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        // Passes false, so culture info is not added here; the path is the decoded one.
        addAuthenticationParameters(httpMethod, uri.getPath(), body, params, false);
        // The whole query is rebuilt from the map, and appendQueryParameter encodes each value
        // again.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return new URL(builder.build().toString());
    }

    public static Locale getDeviceLocale(Context context) {
        // API 24 and later read the first locale of the list; older versions use the single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }
}
