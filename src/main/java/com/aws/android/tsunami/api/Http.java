/*
 * Wraps OkHttp for the app's blocking GET, POST and DELETE calls and for downloading and unpacking
 * a zip archive into a folder. GETs and DELETEs go through a lazily built client cached in a
 * static field, while each POST builds a fresh client with its own read timeout; response bodies
 * are read fully into strings and then closed. The GET helpers that take an ErrorHandler report
 * failures through it, falling back in some paths to the one shared DefaultErrorHandler whose last
 * message getLastError exposes, so every call sharing that handler overwrites the previous error.
 * Each network call uses OkHttp's execute(), so it blocks the calling thread until the exchange
 * ends or fails.
 */
package com.aws.android.tsunami.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.aws.android.tsunami.log.LogImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Http {
    /**
     * Assigned in the static block and used to prefix a diagnostic message in
     * deleteDataOKHTTPOAuth.
     */
    private static final String TAG;
    /**
     * 8192 bytes is both the read chunk and the size of the BufferedOutputStream that copy wraps
     * around its target.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * 20000 ms, i.e. 20 seconds: the read timeout of both cached clients, also passed as the
     * timeout argument by the GET overloads.
     */
    private static final int TIMEOUT = 20000;
    /**
     * Read timeout of 20 seconds for the per-call clients built by the POST helpers.
     */
    private static final int POST_TIMEOUT = 20000;

    /**
     * Public and mutable, so a change here alters the default split character of every later
     * getAsStringArrayOKHTTP(url) call; the int is cast back to char before splitting.
     */
    public static int DELIMITER = '|';

    /**
     * Needed only to create DefaultErrorHandler, which is an inner (non-static) class and so must
     * be instantiated through an enclosing Http object.
     */
    private static Http instance;
    /**
     * The shared handler used when a caller passes no ErrorHandler; its fields keep the most
     * recent error across all such calls.
     */
    static DefaultErrorHandler defaultErrorHandler;
    private static OkHttpClient okHttpClient;
    private static OkHttpClient okHttpClientWithIntercepter;
    /**
     * Lock object taken while a cached client is being built.
     */
    private static Object mutex;
    static final String AUTHORIZATION_HEADER = "Authorization";
    static final String AUTHORIZATION_HEADER_BEARER = "Bearer ";
    public static final String AUTHORIZATION_ERROR = "Authorization has been denied for this request";

    static {
        TAG = Http.class.getSimpleName();
        // The order matters: instance must exist before the next line, since creating the inner
        // handler needs an enclosing object.
        instance = new Http();
        defaultErrorHandler = instance.new DefaultErrorHandler();
        okHttpClient = null;
        okHttpClientWithIntercepter = null;
        mutex = new Object();
    }

    public interface HttpListener {
        void dataUpdated(String data, int increment, int count);
    }

    /**
     * Codes passed as the type argument of setError; the GET helpers choose among NETWORK,
     * PERMISSION, EXCEPTION, UNKNOWN and DATA_FETCH_FAILED depending on how the request failed.
     */
    public interface ErrorHandler {
        int ERROR_TYPE_NO_ERROR = 0;
        int ERROR_TYPE_NETWORK = 1;
        int ERROR_TYPE_PERMISSION = 2;
        int ERROR_TYPE_EXCEPTION = 3;
        int ERROR_TYPE_UNKNOWN = 4;
        int ERROR_TYPE_BAD_INPUT = 5;
        int ERROR_TYPE_DATA_FETCH_FAILED = 6;
        int ERROR_TYPE_INVALID_REFRESH_TOKEN = 7;

        public void setError(String url, String error, int type);

        public void clearError();
    }

    /**
     * Keeps only the latest error text and type; error stays null until the first setError or
     * clearError, so getLastError can return null.
     */
    class DefaultErrorHandler implements ErrorHandler {
        String error;
        int errorType;

        /**
         * The URL argument is ignored; each call replaces the previous message and type.
         */
        public void setError(String url, String errorStr, int type) {
            error = errorStr;
            errorType = type;
        }

        /**
         * Resets to the empty string rather than null, so after a clear getLastError returns "".
         */
        public void clearError() {
            error = "";
            errorType = ERROR_TYPE_NO_ERROR;
        }
    }

    /**
     * The first call builds a client with the 20-second read timeout inside the mutex and stores
     * it; later calls return the stored client, so all its users share one connection pool.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (mutex) {
                okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
            }
        }
        return okHttpClient;
    }

    /**
     * Kept in a separate field from the plain client so adding AuthInterceptor as a network
     * interceptor here never affects requests made through getOkHttpClient.
     */
    public static OkHttpClient getOkHttpClientWithStdParameters() {
        if (okHttpClientWithIntercepter == null) {
            synchronized (mutex) {
                okHttpClientWithIntercepter = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new AuthInterceptor())
                        .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
            }
        }
        return okHttpClientWithIntercepter;
    }

    /**
     * Streams in to out in 8192-byte chunks until read returns -1 and returns the total bytes
     * written; for a 20000-byte input the chunks could be 8192, 8192 and 3616, giving 20000. The
     * input stream is left open, but out is closed through the buffered wrapper.
     */
    public static int copy(BufferedInputStream in, OutputStream out)
            throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedOutputStream o = new BufferedOutputStream(out, BUFFER_SIZE);
        int count = 0;
        int n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                o.write(buffer, 0, n);
                count += n;
            }
            // Flushing pushes the last partial buffer through before close; an IOException from
            // close is only printed, so the count is still returned, while one from read, write or
            // flush propagates after the finally block runs.
            o.flush();
        } finally {
            try {
                o.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Delegates to postDataOKHTTP, so an IOException during the request yields null instead of
     * being thrown.
     */
    public static String postData(String url, String data, String Mediatype) {
        return postDataOKHTTP(url, data, Mediatype);
    }

    /**
     * Uses the shared handler, so after a failed call getLastError describes what went wrong.
     */
    public static String getAsString(String url) throws Exception {
        return getAsStringOKHTTP(url, defaultErrorHandler);
    }

    /**
     * Returns the text last stored in the shared handler, whichever call stored it.
     */
    public static String getLastError() {
        return defaultErrorHandler.error;
    }

    /**
     * Splits on every occurrence of the delimiter and keeps empty pieces between adjacent
     * delimiters: "a|b||c" with '|' gives a, b, an empty string and c.
     */
    public static ArrayList<String> split(String str, char delimiter)
            throws NullPointerException {
        if (str == null) {
            throw new NullPointerException();
        }

        ArrayList<String> splitArray = new ArrayList<String>();

        TextUtils.SimpleStringSplitter sp = new TextUtils.SimpleStringSplitter(delimiter);

        sp.setString(str);

        Iterator<String> it = sp.iterator();
        while (it.hasNext()) {
            String arg = it.next();

            splitArray.add(arg);
        }

        return splitArray;
    }

    /**
     * Only spaces are changed, each to '+': "new york" becomes "new+york". No other character is
     * escaped, so any other reserved characters reach the URL parser unchanged.
     */
    public static String encodeURL(String s) {
        return s.replaceAll(" ", "+");
    }

    /**
     * Splits on the current value of DELIMITER, '|' unless it has been changed.
     */
    public static String[] getAsStringArrayOKHTTP(String url) throws Exception {
        return getAsStringArrayOKHTTP(url, DELIMITER);
    }

    /**
     * Returns null only when the fetch returned null, which happens for a malformed URL. Every
     * other result is split, including an error body from a non-2xx response and the empty string
     * left after a caught exception, which yields a zero-length array.
     */
    public static String[] getAsStringArrayOKHTTP(String url, int delimiter)
            throws Exception {
        String[] strArray = null;

        String cmd = getAsStringOKHTTP(url, TIMEOUT, null, defaultErrorHandler);

        if (cmd == null) {
            return null;
        }

        ArrayList<String> splitarray = split(cmd, (char) delimiter);

        // Sized from the list so the copy loop fills every slot exactly once.
        strArray = new String[splitarray.size()];

        int i = 0;

        for (String s : splitarray) {
            strArray[i++] = s;
        }

        return strArray;
    }

    /**
     * Fixes the timeout to TIMEOUT and passes no listener.
     */
    public static String getAsStringOKHTTP(String url, ErrorHandler status)
            throws Exception {
        return getAsStringOKHTTP(url, TIMEOUT, null, status);
    }


    /**
     * Result rules: a null URL returns an "ERR - URL is null" message, a malformed URL returns
     * null, a non-2xx response returns its body, a caught exception returns the empty string, and
     * success returns the body. Each failure is also recorded in the handler.
     */
    public static String getAsStringOKHTTP(String url, long timeout,
                                           HttpListener listener, ErrorHandler status) {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http URL: " + url);
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.getAsStringOKHTTP: " + url);
        long t0=System.currentTimeMillis();
        String json = null;

        URL ur = null;
        // After this fallback status is never null, so the later null checks always pass.
        if (status == null) {
            status = defaultErrorHandler;
        }
        // The error text itself is returned as the result here, not null.
        if (url == null) {
            if (status != null) {
                status.setError(url, "ERR - URL is null",
                        ErrorHandler.ERROR_TYPE_EXCEPTION);
            }
            return ("ERR - URL is null");
        }

        // Spaces are replaced before validation and before the request is built, so both see the
        // same string.
        url = encodeURL(url);
        try {
            // java.net.URL is used here only to reject malformed strings; a failure is recorded as
            // EXCEPTION and ur stays null, ending the method with null.
            ur = new URL(url);
        } catch (MalformedURLException e1) {
            status.setError(url, "ERR - URL is malformed",
                    ErrorHandler.ERROR_TYPE_EXCEPTION);
            e1.printStackTrace();
        }
        if (ur == null)
            return null;
        // Starting from an empty string means any caught exception below leaves "" to return, and
        // the length() calls in the debug logs never see null.
        json = new String();
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19")
                .build();
        Response response = null;
        try {
            // execute() blocks on the cached client; the body is read before the status check so
            // that an error response's text can be stored as the error message.
            response = getOkHttpClient().newCall(request).execute();
            json = response.body().string();
            // Any non-2xx status, for example 404, records the body as a DATA_FETCH_FAILED error
            // and returns that same body to the caller.
            if (!response.isSuccessful()) {
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl
                            .getLog()
                            .debug(String.format("Http.getAsStringOKHTTP: URL=%s STATUS=%d TIME=%dms SIZE=%d OUTPUT=%s",
                                    url, response.code(),
                                    System.currentTimeMillis() - t0,
                                    json.length(), json));
                if (status != null) {
                    status.setError(url, json,
                            ErrorHandler.ERROR_TYPE_DATA_FETCH_FAILED);
                }
                return json;
            }
            // A successful but empty body is recorded as a NETWORK error, yet the empty string is
            // still returned.
            if ("".equals(json)) {
                status.setError(url, "ERR reading from " + url,
                        ErrorHandler.ERROR_TYPE_NETWORK);
            }
        } catch (java.lang.Error e) {
            // Errors such as OutOfMemoryError while reading a large body land here and are
            // recorded as UNKNOWN.
            String stringError = "ERR " + e.getMessage();
            if (status != null) {
                status.setError(url, stringError,
                        ErrorHandler.ERROR_TYPE_UNKNOWN);
            }
            e.printStackTrace();
        } catch (IOException e) {
            // Connection failures, timeouts and read failures from OkHttp arrive as IOException
            // and are recorded as NETWORK errors.
            String stringError = "IOException: " + e.getMessage();
            if (status != null) {
                status.setError(url, stringError,
                        ErrorHandler.ERROR_TYPE_NETWORK);
            }
            e.printStackTrace();
        } catch (Exception e) {
            String str = e.getMessage();
            String stringError = "EXC: " + str;
            e.printStackTrace();

            if (status != null) {
                // Any other exception is classed as PERMISSION only when its message contains the
                // text "Permission denied", otherwise as EXCEPTION.
                if (str != null && str.indexOf("Permission denied") >= 0) {
                    status.setError(url, stringError,
                            ErrorHandler.ERROR_TYPE_PERMISSION);
                } else {
                    status.setError(url, stringError,
                            ErrorHandler.ERROR_TYPE_EXCEPTION);
                }
            }
        }
        finally {
            try {
                // Runs on every path, including the early return of an error body, so the response
                // body is always released.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


        if (LogImpl.getLog().isDebugEnabled())
            LogImpl
                    .getLog()
                    .debug(String.format("Http.getAsStringOKHTTP: TIME=%dms SIZE=%d OUTPUT=%s",
                            System.currentTimeMillis() - t0, json.length(),
                            json));
        if (LogImpl.getLog().isDebugEnabled())
            if (json.length() <= 1000) {
                json.length();
            }

        return json;
    }

    /**
     * Sends a Bearer token on the cached plain client; unlike getAsStringOKHTTP, a null status is
     * not replaced by the shared handler, a null URL fails inside encodeURL, and a malformed URL
     * throws MalformedURLException to the caller instead of returning null.
     */
    public static String getAsStringOKHTTPAuth(String url, long timeout, String accessToken, ErrorHandler status) throws IOException {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http URL: " + url);
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("getAsStringOKHTTPAuth: " + url);
        long t0=System.currentTimeMillis();

        url = encodeURL(url);
        // throws MalformedURLException for an invalid URL
        new URL(url);

        String json = new String();
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + accessToken)
                .build();

        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("request: " + request.toString());
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            json = response.body().string();
            if (!response.isSuccessful()) {
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl
                            .getLog()
                            .debug(String.format("Http.getAsStringOKHTTPAuth: URL=%s STATUS=%d TIME=%dms SIZE=%d OUTPUT=%s",
                                    url, response.code(),
                                    System.currentTimeMillis() - t0,
                                    json.length(), json));
                if (status != null) {
                    // A 401 is recorded as PERMISSION and any other non-2xx code, such as 403 or
                    // 500, as DATA_FETCH_FAILED; in both cases the error body is returned.
                    if (response.code() == 401) {
                        status.setError(url, json, ErrorHandler.ERROR_TYPE_PERMISSION);
                    } else {
                        status.setError(url, json, ErrorHandler.ERROR_TYPE_DATA_FETCH_FAILED);
                    }
                }
                return json;
            }
            // As in getAsStringOKHTTP, an empty successful body is flagged as a NETWORK error but
            // "" is still returned.
            if ("".equals(json)) {
                status.setError(url, "ERR reading from " + url,
                        ErrorHandler.ERROR_TYPE_NETWORK);
            }
        } catch (java.lang.Error e) {
            String stringError = "ERR " + e.getMessage();
            if (status != null) {
                status.setError(url, stringError,
                        ErrorHandler.ERROR_TYPE_UNKNOWN);
            }
            e.printStackTrace();
        } catch (IOException e) {
            String stringError = "IOException: " + e.getMessage();
            if (status != null) {
                status.setError(url, stringError,
                        ErrorHandler.ERROR_TYPE_NETWORK);
            }
            e.printStackTrace();
        } catch (Exception e) {
            String str = e.getMessage();
            String stringError = "EXC: " + str;
            e.printStackTrace();

            if (status != null) {
                if (str != null && str.indexOf("Permission denied") >= 0) {
                    status.setError(url, stringError,
                            ErrorHandler.ERROR_TYPE_PERMISSION);
                } else {
                    status.setError(url, stringError,
                            ErrorHandler.ERROR_TYPE_EXCEPTION);
                }
            }
        }
        finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


        // The logged output is cut to its first 1000 characters: a 2500-character body logs 1000,
        // a 300-character one logs all 300.
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl
                    .getLog()
                    .debug(String.format("Http.getAsStringOKHTTPAuth: TIME=%dms SIZE=%d OUTPUT=%s",
                            System.currentTimeMillis() - t0, json.length(),
                            json.substring(0, json.length() > 1000 ? 1000 : json.length())));

        return json;

    }

    /**
     * Has no error handler and no catch: an IOException from execute() or from reading the body
     * reaches the caller after the finally block closes the body, and a non-2xx body is returned
     * exactly like a successful one, so callers cannot see the status code.
     */
    public static String getAsStringOKHTTPAuth(String url, long timeout, String accessToken) throws IOException {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http URL: " + url);

        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("getAsStringOKHTTPAuth: " + url);
        long t0=System.currentTimeMillis();

        // throws MalformedURLException for an invalid URL; the request itself uses the URL as given
        new URL(encodeURL(url));

        String json = new String();
        Response response = null;
        try {
            // Building the request inside the try means an IllegalArgumentException from an
            // unparseable URL also passes through the finally block, which then finds no response
            // to close.
            Request request = new Request.Builder()
                    .url(url)
                    .header("Authorization", "Bearer " + accessToken)
                    .build();

            if (LogImpl.getLog().isDebugEnabled())
                LogImpl.getLog().debug("request: " + request.toString());
            response = getOkHttpClient().newCall(request).execute();
            json = response.body().string();
            if (!response.isSuccessful()) {
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl
                            .getLog()
                            .debug(String.format("Http.getAsStringOKHTTPAuth: URL=%s STATUS=%d TIME=%dms SIZE=%d OUTPUT=%s",
                                    url, response.code(),
                                    System.currentTimeMillis() - t0,
                                    json.length(), json));

                return json;
            }
        }
        finally {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }


        if (LogImpl.getLog().isDebugEnabled())
            LogImpl
                    .getLog()
                    .debug(String.format("Http.getAsStringOKHTTPAuth: TIME=%dms SIZE=%d OUTPUT=%s",
                            System.currentTimeMillis() - t0, json.length(),
                            json.substring(0, json.length() > 1000 ? 1000 : json.length())));

        return json;

    }

    /**
     * Sends a DELETE with a body on the cached client; the media type defaults to JSON in UTF-8.
     * The result is the body only for a 2xx response with a body; non-2xx responses and
     * IOExceptions both give null, the latter after printing the stack trace.
     */
    public static String deleteDataOKHTTP(String url, String data, String mediaTypeStr) {
        long t0 = System.currentTimeMillis();
        String responseBody = null;
        Response response = null;
        if (mediaTypeStr == null) {
            mediaTypeStr = "application/json; charset=utf-8";
        }

        // The data string becomes the request body encoded with the charset of the media type.
        RequestBody body = RequestBody.create(MediaType.parse(mediaTypeStr), data);
        Request request = new Request.Builder()
                .url(url)
                .delete(body)
                .build();
        try {
            response = getOkHttpClient().newCall(request).execute();


            if (response != null) {
                if (response.isSuccessful() && response.body() != null) {
                    responseBody = response.body().string();
                    response.body().close();
                }
            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path; when no response arrived, the status part of the log is empty.
            if (LogImpl.getLog().isDebugEnabled())
                LogImpl.getLog().debug("Http.postDataOKHTTP: STATUS="
                        + (response != null ? response.code() : "") + " TIME="
                        + (System.currentTimeMillis() - t0) + " BODY="
                        + responseBody);
        }

        return responseBody;
    }

    /**
     * Bearer-authenticated DELETE on the cached client with no catch, so an IOException from the
     * call or the body read reaches the caller. The body is read and returned for every status
     * code, so an error body cannot be told apart from a successful one by the return value alone.
     */
    public static String deleteDataOKHTTPOAuth(String url, String data, String mediaTypeStr, String token) throws IOException {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Data: " + data);


        if (mediaTypeStr == null) {
            mediaTypeStr = "application/json; charset=utf-8";
        }


        MediaType mediaType = MediaType.parse(mediaTypeStr);

        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token)
                .delete(body)
                .build();

        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug(request.body().toString());
        String responseBody = null;
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (response != null) {
                // Read before any status check, so error responses are returned too.
                responseBody = response.body().string();
                response.body().close();
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl.getLog().debug("Http.postDataOKHTTPOAuth response.isSuccessful(): " + response.isSuccessful());
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl.getLog().debug("Http.postDataOKHTTPOAuth " + responseBody);

            } else {
                String errorMsg = "OkHttpClient.newCall().execute() failed.";
                new Exception(errorMsg);
                errorMsg = TAG + "-postDataOKHTTPOAuth() returned response code 0 for url" + url;
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl.getLog().debug("Http.postDataOKHTTPOAuth response.isSuccessful(): false Response Null");

            }
            if (response != null && response.body() != null) {
                response.body().close();
            }
        } finally {
            // Logs whenever a body was read; this call is not guarded by isDebugEnabled, leaving
            // it to the logger's debug method.
            if (responseBody != null)
                LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Response : " + "\n" + responseBody);

        }


        return responseBody;
    }

    /**
     * A null data argument returns "" without sending anything. Otherwise the POST runs on a new
     * client, an IOException propagates to the caller, and the result is the body for a 2xx
     * response or null otherwise; for example a 500 logs its body and returns null.
     */
    public static String postDataOKHTTPThrowsException(String url, String data, String mediaTypeStr) throws IOException {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTPThrowsException  URL: " + url + " Data: " + data);

        long t0 = System.currentTimeMillis();

        if (mediaTypeStr == null) {
            mediaTypeStr = "application/json; charset=utf-8";
        }
        if (data == null) {
            return "";
        }
        MediaType mediaType = MediaType.parse(mediaTypeStr);
        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client;
        Response response;
        String responseBody = null;
        String status = "";
        String httpUrl;

        try {
            // Only the host part is kept, and only for the log line below; a malformed URL logs an
            // empty host but does not stop the request.
            httpUrl = new URL(url).getHost();
        }catch(MalformedURLException e){
            httpUrl = "";
            e.printStackTrace();
        }

        // A new client per call shares no connection pool with the cached clients or with other
        // POSTs.
        client = new OkHttpClient.Builder()
                .readTimeout(POST_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        response = client.newCall(request).execute();
        if (response == null)
            return "";
        status = Integer.toString(response.code());
        // Both branches read the body so it can be closed afterwards; only a success body becomes
        // the result.
        if (response.body() != null) {
            if (response.isSuccessful()) {
                responseBody = response.body().string();
            } else {
                String msg = response.body().string();
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl.getLog().debug("Http.postDataOKHTTPThrowsException: Url " + httpUrl + " DataSize:" + Integer.toString(data.length()) + " STATUS=" + status + " TIME="
                            + (System.currentTimeMillis() - t0) + " BODY="
                            + msg);

            }
            response.body().close();
        }

        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTPThrowsException: STATUS=" + status + " TIME="
                    + (System.currentTimeMillis() - t0) + " BODY="
                    + responseBody);
        return responseBody;
    }

    /**
     * Same request flow as postDataOKHTTPThrowsException, except that an IOException is caught,
     * leaving the result null; null data still returns "" without a request.
     */
    public static String postDataOKHTTP(String url, String data, String mediaTypeStr) {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTP  URL: " + url + " Data: " + data);

        long t0 = System.currentTimeMillis();

        if (mediaTypeStr == null) {
            mediaTypeStr = "application/json; charset=utf-8";
        }
        if (data == null) {
            return "";
        }
        MediaType mediaType = MediaType.parse(mediaTypeStr);
        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client;
        Response response;
        String responseBody = null;
        String status = "";
        String httpUrl;

        try {
            httpUrl = new URL(url).getHost();
        }catch(MalformedURLException e){
            httpUrl = "";
            e.printStackTrace();
        }

        try {
            // Client creation and execution sit inside the try so any IOException they throw falls
            // into the catch below.
            client = new OkHttpClient.Builder()
                    .readTimeout(POST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            response = client.newCall(request).execute();
            if (response == null)
                return "";
            status = Integer.toString(response.code());
            if (response.body() != null) {
                if (response.isSuccessful()) {
                    responseBody = response.body().string();
                } else {
                    String msg = response.body().string();
                    if (LogImpl.getLog().isDebugEnabled())
                        LogImpl.getLog().debug("Http.postDataOKHTTP: Url " + httpUrl + " DataSize:" + Integer.toString(data.length()) + " STATUS=" + status + " TIME="
                                + (System.currentTimeMillis() - t0) + " BODY="
                                + msg);

                }
                response.body().close();
            }
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String msg = sw.toString();
        } finally {
            // Runs on every path, including the early return of "", so every call leaves a status
            // line in the debug log.
            if (LogImpl.getLog().isDebugEnabled())
                LogImpl.getLog().debug("Http.postDataOKHTTP: STATUS=" + status + " TIME="
                        + (System.currentTimeMillis() - t0) + " BODY="
                        + responseBody);
        }
        return responseBody;
    }

    /**
     * Bearer-authenticated POST on a new client. The body is read for every status; a 401 returns
     * the AUTHORIZATION_ERROR constant instead of the body, so callers detect it by comparing
     * against that constant, while any other status, such as 403, returns its body.
     */
    public static String postDataOKHTTPOAuth(String url, String data, String mediaTypeStr, String token) throws IOException {
        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Data: " + data);


        if (mediaTypeStr == null) {
            mediaTypeStr = "application/json; charset=utf-8";
        }


        MediaType mediaType = MediaType.parse(mediaTypeStr);

        // The data is not checked for null before it is used as the request body, unlike in the
        // other POST helpers.
        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token)
                .post(body)
                .build();

        if (LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug(request.body().toString());
        String responseBody = null;

        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(POST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            Response response = client.newCall(request).execute();
            if (response == null)
                return responseBody;
            responseBody = response.body().string();
            // Closing right after reading releases the connection before the status is examined.
            response.body().close();
            if (!response.isSuccessful() && response.code() == 401) {
                if (LogImpl.getLog().isDebugEnabled())
                    LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Response : " + "\n" + AUTHORIZATION_ERROR);
                return AUTHORIZATION_ERROR;
            }

        } catch (Throwable e) {
            if (responseBody != null && LogImpl.getLog().isDebugEnabled())
                LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Response : " + "\n" + responseBody);
            throw e;
        }

        if (responseBody != null && LogImpl.getLog().isDebugEnabled())
            LogImpl.getLog().debug("Http.postDataOKHTTPOAuth  URL: " + url + " Response : " + "\n" + responseBody);

        return responseBody;
    }

    /**
     * Returns true only after every entry has been read and each file entry inside the target
     * folder has been written. Any failure while extracting returns false, and files written before that
     * point stay on disk.
     */
    public static boolean getAndExtractZip(@NonNull final String srcUrl, @NonNull final
            String targetFolder) {
        try {
            if (LogImpl.getLog().isDebugEnabled())
                LogImpl.getLog().debug("Http URL: " + srcUrl);
            // Plain GET on the cached client with no extra headers.
            Request request = new Request.Builder()
                    .url(srcUrl)
                    .build();
            Response response = getOkHttpClient().newCall(request).execute();
            // A non-2xx status is logged with its code and message, the response is closed and
            // false is returned before any file is touched.
            if (!response.isSuccessful()) {
                LogImpl.getLog().debug("Http:getAndExtractZip: URL-" + srcUrl + ", CODE:" + response.code() + ", MESSAGE:" + response.message());
                response.close();
                return false;
            }
            InputStream in = response.body().byteStream();
            ZipInputStream zin = null;
            if (in != null) {
                zin = new ZipInputStream(in);
            }
            if (zin == null) {
                return false;
            }
            ZipEntry ze = null;
            FileOutputStream fout = null;
            try {
                // Each entry is read fully into memory before its path is checked, so a single
                // entry's size is bounded by available heap.
                while ((ze = zin.getNextEntry()) != null) {
                    ByteArrayOutputStream bos
                            = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = zin.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    String filename = ze.getName();
                    byte[] bytes = bos.toByteArray();
                    // entries whose path resolves outside the target folder are skipped
                    File extractedFile = new File(targetFolder + "/" + filename);
                    // Appending the separator stops a sibling folder from passing the prefix test:
                    // with target /data/out, an entry resolving to /data/out2/a fails, and one
                    // named ../a resolving to /data/a fails as well.
                    if (!extractedFile.getCanonicalPath().startsWith(new File(targetFolder).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Directory entries create nothing, so a file entry whose parent folder does
                    // not yet exist makes FileOutputStream throw, and the whole extraction returns
                    // false.
                    if (ze.isDirectory()) {
                        continue;
                    }
                    // An existing file with the same name is overwritten.
                    fout = new FileOutputStream(targetFolder + "/" + filename);
                    fout.write(bytes);
                    fout.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (fout != null) {
                    fout.close();
                }
                // Closing the zip stream also closes the response's byte stream it wraps.
                if (zin != null) {
                    zin.close();
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
