/*
 * Fetches the pollen report for a zip code and keeps it as one Pollen item. The constructor
 * rejects a request with no location or an invalid zip, so getData(Command) can append the zip
 * without checking it again. The downloaded JSON is read through JsonPollenParser, which takes the
 * level and description from the first entry in dayList and the predominant type from the top
 * level. Both accessors return a copy made by copy(), or null before a fetch.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.pollen.Pollen;
import com.aws.me.lib.data.pollen.PollenParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestException;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.data.WeatherRequest;

import json.JSONNumber;
import json.JSONString;
import json.JSONTokenizer;

public class PollenDataRequest
        extends WeatherRequest {
    private static final String KEY_POLLEN_DATA_REQUEST = "PollenDataRequest";

    private Pollen data;

    public PollenDataRequest(RequestListener listener, Location loc)
            throws RequestException {

        // super must run first, so WeatherRequest receives the location before the null check can
        // reject it.
        super(listener, loc);
        if (loc == null) {
            throw new RequestException(
                    getClass().getName() + " - Location can't be null"
                    , this);
        }

        if (!loc.isZipCodeValid()) {
            throw new RequestException(
                    getClass().getName()
                    + " - Zip code is invalid.  Zip required for this request"
                    , this);
        }
    }

    public void cacheData(Cache c) {
    }

    public boolean checkCache(Cache c) {
        return false;
    }

    public Data[] getData() {
        return data != null ? new Data[]{data.copy()} : null;
    }

    public Pollen getPollenData() {
        return data != null ? (Pollen) data.copy() : null;
    }

    protected void getData(Command cd) throws Exception {
        // Falls back to the built-in address when the command has no entry or an empty one.
        String url = cd.get(KEY_POLLEN_DATA_REQUEST);

        if (url == null || url.length() == 0) {
            url = "http://data.example/DataService/GetPollen.ashx";
        }

        // location is the field inherited from WeatherRequest; a zip of 12345 appends
        // "?zip=12345".
        url += "?zip=" + location.getZipCode();
        LogImpl.getLog().debug(getClass().getName() + " - url=" + url);

        String jsonStr = Http.getAsString(url);
        json.JSONObject jsonPollenData = JSONTokenizer.parseObject(jsonStr);
        data = new Pollen(new JsonPollenParser(jsonPollenData), location);
    }

    public class JsonPollenParser
            implements PollenParser {
        private static final String KEY_DAY_LIST = "dayList";
        private static final String KEY_DESC = "desc";
        private static final String KEY_LEVEL = "level";
        private static final String KEY_PREDOMINATE_TYPE = "predominantType";
        private json.JSONObject object;

        public JsonPollenParser(json.JSONObject json) {
            object = json;
        }

        /**
         * Uses only day 0 of dayList. Double.MIN_VALUE is the smallest positive double, about
         * 4.9E-324, so a missing list or level comes back as a tiny positive number rather than a
         * negative one.
         */
        public double getPollenLevelAsIndex() {
            json.JSONArray dayList =
                    object.getArray(KEY_DAY_LIST);
            double value = Double.MIN_VALUE;
            if (dayList != null) {
                json.JSONObject dayObject =
                        dayList.getObject(0);
                JSONNumber numValue =
                        dayObject.getNumber(KEY_LEVEL);
                if (numValue != null) {
                    value = numValue.getDouble();
                }
            }
            return value;
        }

        public String getPollenLevelAsString() {
            return null;
        }

        /**
         * Read from the top-level object, not from a day entry; returns null when getString gives
         * null.
         */
        public String getPredominantPollen() {
            JSONString num =
                    object.getString(KEY_PREDOMINATE_TYPE);
            return num != null ? num.getString() : null;
        }

        /**
         * Returns the desc text of day 0 in dayList, or null when either the list or the text is
         * absent.
         */
        public String getTechDiscussion() {
            json.JSONArray dayList =
                    object.getArray(KEY_DAY_LIST);
            String id = null;
            if (dayList != null) {
                json.JSONObject dayObject =
                        dayList.getObject(0);
                JSONString numValue =
                        dayObject.getString(KEY_DESC);
                if (numValue != null) {
                    id = numValue.getString();
                }
            }
            return id;
        }
    }
}
