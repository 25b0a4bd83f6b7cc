package com.aws.me.lib.request;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.DataManager;

import json.JSONNumber;
import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;

/**
 * A unit of work for the {@link RequestManager}: execute loads the data, then requestComplete
 * tells the listener and the {@link DataManager} that handed the request on. A request may also be
 * executed directly by its caller, which then reports the completion itself.
 */
public abstract class Request {

    private final RequestListener listener;
    private DataManager dataManager;
    private String error;
    private boolean hidden;
    private Object optionalData;
    private Thread requestThread;

    public Request(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the data; command holds the URLs (null when none could be fetched) and cache the
     * cached data (null when the caller runs the request directly).
     */
    public void execute(Command command, Cache cache) throws Exception {
        getData(command);
    }

    /** Loads the data from the server, at the URLs the command holds. */
    protected abstract void getData(Command command) throws Exception;

    /** Tells the listener, then the data manager, that this request has finished. */
    public void requestComplete() {
        if (listener != null) {
            listener.onRequestComplete(this);
        }
        if (dataManager != null) {
            dataManager.requestComplete(this);
        }
    }

    /** Hands the data loaded so far to the data manager's listeners, if a manager runs this request. */
    protected void postData() {
        if (dataManager != null) {
            dataManager.postData(this);
        }
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /** Marks the request as failed; a null message still counts as an error. */
    public void setError(String error) {
        this.error = error == null ? "" : error;
    }

    public boolean hasError() {
        return error != null;
    }

    /** A hidden request's data goes to its listener only, not to the data manager's listeners. */
    public void hide() {
        hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** A cancelled request is completed without being run; nothing in the app cancels one. */
    public boolean isCancelled() {
        return false;
    }

    /** Anything the caller wants back with the request. */
    public void setOptionalData(Object optionalData) {
        this.optionalData = optionalData;
    }

    public Object getOptionalData() {
        return optionalData;
    }

    /** The thread of the pool that runs the request. */
    public void setRequestThead(Thread thread) {
        requestThread = thread;
    }

    /** The URL the command holds under key. */
    protected static String getUrl(Command command, String key) throws RequestException {
        String url = command == null ? null : command.get(key);
        if (url == null) {
            throw new RequestException("No URL for " + key + " in the command");
        }
        return url;
    }

    /** The JSON object the server answers for url. */
    protected static JSONObject getJson(String url) throws RequestException {
        JSONObject reply = JSONTokenizer.parseObject(Http.getAsString(url));
        if (reply == null) {
            throw new RequestException("No data from " + url);
        }
        return reply;
    }

    /** The text member key of o, or null. */
    protected static String text(JSONObject o, String key) {
        JSONString value = o.getString(key);
        return value == null ? null : value.getString();
    }

    /** The number member key of o, or Double.NaN. */
    protected static double number(JSONObject o, String key) {
        JSONNumber value = o.getNumber(key);
        return value == null ? Double.NaN : value.getDouble();
    }
}
