/*
 * Fetches recent lightning flashes for a location and exposes them as one Flashes item.
 * getData(Command) builds the URL from the command's GetLightningFlash entry plus the time span
 * and downloads the JSON, passing along the optional HttpListener. parseFlashes then wraps each
 * element of the flashList array in a Flash backed by a FlashParserImpl. The cache hooks store and
 * find nothing, so every run downloads again.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.lightning.Flash;
import com.aws.me.lib.data.lightning.FlashParser;
import com.aws.me.lib.data.lightning.Flashes;
import com.aws.me.lib.device.HttpListener;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.WeatherRequest;

import json.JSONTokenizer;

public class LightningDataRequest
        extends WeatherRequest {
    private Flashes flashes;

    /**
     * Sent as the ts query parameter. It defaults to 5 and is read when getData(Command) runs, so
     * setTimeSpan must be called before that to take effect.
     */
    private int timeSpan = 5;

    /**
     * Null when the two-argument constructor is used; it is passed straight to Http.getAsString.
     */
    private HttpListener listener;
    private static final String FLASH_LIST = "flashList";
    private static final String FLASH_POINT = "point";
    private static final String FLASH_LAT = "lat";
    private static final String FLASH_LON = "lon";
    private static final String FLASH_TIME = "dateTime";
    private static final String FLASH_ID = "id";

    public LightningDataRequest(RequestListener listener, Location loc,
                                HttpListener sListener) {
        super(listener, loc);
        this.listener = sListener;
    }

    public LightningDataRequest(RequestListener listener, Location loc) {
        this(listener, loc, null);
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void cacheData(Cache c) {
    }

    public boolean checkCache(Cache c) {
        return false;
    }

    /**
     * One-element array whose element is null until a fetch has completed.
     */
    public Data[] getData() {
        return new Data[]{flashes};
    }

    public Flashes getFlashes() {
        return flashes;
    }

    protected void getData(Command cd) throws Exception {
        String url = cd.get("GetLightningFlash");
        // Appends the query with '?', so a span of 10 gives base + "?ts=10". The configured base
        // is therefore expected to carry no query string of its own.
        url += "?ts=" + getTimeSpan();
        LogImpl.getLog().debug(url);
        String flashListJSONString = Http.getAsString(url, listener, null);

        json.JSONObject flashObject =
                JSONTokenizer.parseObject(flashListJSONString);

        flashes = parseFlashes(flashObject);
    }

    private Flashes parseFlashes(json.JSONObject flashesJSO) {
        json.JSONArray flashListArray =
                flashesJSO.getArray(FLASH_LIST);

        // Sized from the JSON array, so flash f keeps position f from the response.
        Flash[] sFlashes =
                new Flash[flashListArray.getSize()];

        for (int f = 0; f < sFlashes.length; f++) {
            json.JSONObject jsonFlash = flashListArray.getObject(f);
            sFlashes[f] = parseFlash(jsonFlash);
        }

        return new Flashes(sFlashes);
    }

    private Flash parseFlash(json.JSONObject jsonFlash) {
        return new Flash(new FlashParserImpl(jsonFlash));
    }

    /**
     * Reads from the wrapped JSON object on every call instead of copying values out. Latitude and
     * longitude sit inside the nested point object, while id and dateTime are top-level numbers.
     */
    private class FlashParserImpl
            implements FlashParser {
        private json.JSONObject flash;

        public FlashParserImpl(json.JSONObject flashJSONObject) {
            flash = flashJSONObject;
        }

        public long getFlashId() {
            return flash.getNumber(FLASH_ID).getLong();
        }

        public double getFlashLat() {
            return flash.getObject(FLASH_POINT).getNumber(FLASH_LAT).getDouble();
        }

        public double getFlashLon() {
            return flash.getObject(FLASH_POINT).getNumber(FLASH_LON).getDouble();
        }

        public long getFlashTime() {
            return flash.getNumber(FLASH_TIME).getLong();
        }
    }
}
