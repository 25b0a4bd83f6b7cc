/*
 * Fetches the UV forecast for a US location and exposes it as one UVData item that pairs the
 * location with one UV per day. getData(Command) does nothing for a null or non-US location, which
 * leaves uvData null. Otherwise it takes the URL from the UVDataRequest command entry, appends the
 * zip, downloads JSON and wraps each dayList entry in a UV read through DirectUvParser. Each
 * parser getter returns a MIN_VALUE sentinel, or null for the description, when its key is
 * missing.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.Location;
import com.aws.me.lib.data.uv.UV;
import com.aws.me.lib.data.uv.UVData;
import com.aws.me.lib.data.uv.UVParser;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

import json.JSONArray;
import json.JSONNumber;
import json.JSONObject;
import json.JSONString;
import json.JSONTokenizer;

public class UVRequest
        extends CacheRequest {

    private UV[] uvData;
    /**
     * May be null, in which case getData(Command) skips the download.
     */
    private Location loc;

    public UVRequest(RequestListener listener, Location loc) {
        super(listener);
        this.loc = loc;
    }

    public UV[] getUVData() {
        return uvData;
    }

    public void cacheData(Cache c) {
    }

    public boolean checkCache(Cache c) {
        return false;
    }

    /**
     * Builds a new UVData on each call and passes uvData as it is, which is null before a
     * successful US fetch.
     */
    public Data[] getData() {
        return new Data[]{new UVData(loc, uvData)};
    }

    private static final String KEY_UV_REQUEST = "UVDataRequest";

    protected void getData(Command cd) throws Exception {
        if (loc == null) {
            return;
        }

        if (loc.isUs()) {
            String url = cd.get(KEY_UV_REQUEST);

            // Only a missing entry selects the default; an empty string is kept and yields just
            // "?zip=" plus the zip.
            if (url == null) {
                url = "http://data.example/DataService/GetUv.ashx";
            }

            url += "?zip=" + loc.getZipCode();

            String result = Http.getAsString(url);

            // A null body or a null parse result leaves uvData unchanged.
            if (result != null) {
                JSONObject resultObject = JSONTokenizer.parseObject(result);

                if (resultObject != null) {
                    JSONArray dayList = resultObject.getArray("dayList");
                    // Creates one UV per day entry, in the order the response lists them.
                    uvData = new UV[dayList.getSize()];

                    for (int i = 0; i < dayList.getSize(); i++) {
                        JSONObject o = dayList.getObject(i);
                        uvData[i] = new UV(loc, new DirectUvParser(o));
                    }
                }
            }


        }
    }

    /**
     * Static nested class, so it holds no reference to the request; each instance reads one day
     * object.
     */
    private static class DirectUvParser
            implements UVParser {

        private json.JSONObject data;

        public DirectUvParser(json.JSONObject o) {
            data = o;
        }

        /**
         * Accepts only text starting with '#' and parses the rest as base 16, so "#FF8000" gives
         * 0xFF8000 = 16744448 with no alpha byte. A missing key, a missing '#' or bad hex leaves
         * Integer.MIN_VALUE.
         */
        public int getColor() {
            int value = Integer.MIN_VALUE;
            JSONString colorJsonString = data.getString("color");

            if (colorJsonString != null) {
                String colorString = colorJsonString.getString();

                // colors are given as hex strings such as "#RRGGBB"
                if (colorString.startsWith("#")) {
                    String s = colorString.substring(1);
                    try {
                        value = Integer.parseInt(s, 16);
                    } catch (Exception e) {
                    }
                }
            }

            return value;
        }

        public String getDesc() {
            JSONString descString = data.getString("desc");
            String desc = null;

            if (descString != null) {
                desc = descString.getString();
            }

            return desc;
        }

        /**
         * Integer.MIN_VALUE signals that no index number was present.
         */
        public int getIndex() {
            JSONNumber jsonNumber = data.getNumber("index");
            int index = Integer.MIN_VALUE;

            if (jsonNumber != null) {
                index = jsonNumber.getInt();
            }

            return index;
        }

        /**
         * Long.MIN_VALUE signals that no dateTime number was present; otherwise the JSON value is
         * returned as it is.
         */
        public long getTime() {
            JSONNumber jsonNumber = data.getNumber("dateTime");
            long time = Long.MIN_VALUE;

            if (jsonNumber != null) {
                time = jsonNumber.getLong();
            }

            return time;
        }
    }


}
