/*
 * Builds a HurricaneSummary for one storm from a hard-coded track of 27 points instead of the
 * network, paired with the year summary given at construction. Each point is one '!'-separated
 * record of latitude, longitude, date-time, wind speed, pressure and type. The inner parser splits
 * each record, and HurricanePoint reads it back through HurricanePointParser. Caching is disabled,
 * so the track is rebuilt on every getData(Command) call, and the command is never read.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.hurricane.HurricanePoint;
import com.aws.me.lib.data.hurricane.HurricanePointParser;
import com.aws.me.lib.data.hurricane.HurricaneSummary;
import com.aws.me.lib.data.hurricane.HurricaneYearSummary;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

public class HurricaneStormRequest extends CacheRequest {
    private HurricaneSummary hurricaneSummary;
    private HurricaneYearSummary hurricaneYearSummary;

    public HurricaneStormRequest(RequestListener l, HurricaneYearSummary hurricaneYearSummary) {
        super(l);
        // The year summary is kept only so it can be passed into the HurricaneSummary built in
        // getTestData.
        this.hurricaneYearSummary = hurricaneYearSummary;
    }

    // IMPLEMENTATION - Request
    public void cacheData(Cache c) { }

    // IMPLEMENTATION - Request
    public boolean checkCache(Cache c) {
        // Returns false every time, so the request never finishes early on cached data.
        return false;
    }

    // IMPLEMENTATION - Request
    public Data[] getData() {
        // The array always has one element, which is null until a getData(Command) pass has
        // succeeded.
        return new Data[]{hurricaneSummary};
    }

    public HurricaneSummary getHurricaneSummary() {
        return hurricaneSummary;
    }

    // IMPLEMENTATION
    protected void getData(Command cmd) throws Exception {
        try {
            // A failure is logged and leaves hurricaneSummary at its previous value, which is null
            // on the first pass.
            hurricaneSummary = getTestData();
        }
        catch(Exception e) {
            LogImpl.getLog().error("HurricaneStormRequest failed to parse data - " + e.getMessage());
        }
    }

    // TEMP
    private HurricaneSummary getTestData() {
        int index = 0;
        // The array size must match the number of assignments below. An extra point would throw
        // ArrayIndexOutOfBoundsException, which getData catches and logs; a missing point would
        // leave a trailing null.
        HurricanePoint [] points = new HurricanePoint[27];
        points[index++] = new HurricanePoint(new TestHurricanePointParser("18.4!-87.1!2005 07 03 2100!30!1009!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("18.6!-87.2!2005 07 04 0000!30!1007!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("18.9!-87.5!2005 07 04 0300!30!1006!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("19.3!-87.8!2005 07 04 0600!30!1006!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("19.6!-88.1!2005 07 04 0900!30!1007!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("19.6!-88.1!2005 07 04 0900!30!1007!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("20.7!-89.2!2005 07 04 1500!25!1010!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("22.8!-89.2!2005 07 04 2100!30!1010!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("23.3!-89.5!2005 07 05 0000!30!1009!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("23.9!-89.7!2005 07 05 0300!30!1009!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("24.5!-90.0!2005 07 05 0600!30!1009!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("25.6!-90.4!2005 07 05 0900!35!1002!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("26.4!-90.4!2005 07 05 1200!39!1002!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("27.0!-90.4!2005 07 05 1500!45!1002!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("27.6!-90.4!2005 07 05 1800!52!1000!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("28.2!-90.3!2005 07 05 2100!60!1000!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("28.5!-90.3!2005 07 06 0000!61!992!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("29.0!-90.1!2005 07 06 0300!60!997!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("29.4!-90.1!2005 07 06 0500!61!998!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("29.7!-90.0!2005 07 06 0700!57!998!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("30.9!-88.9!2005 07 06 1200!43!992!TROPICAL STORM~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("31.4!-88.4!2005 07 06 1500!30!999!TROPICAL DEPRESSION~"));
        // These last records have nothing between the wind speed and type separators, so
        // getPressure falls back to its sentinel if the split yields an empty field there.
        points[index++] = new HurricanePoint(new TestHurricanePointParser("32.6!-87.3!2005 07 07 0000!25!!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("34.2!-85.1!2005 07 07 1200!25!!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("36.0!-81.8!2005 07 08 0000!20!!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("37.8!-78.5!2005 07 08 1200!20!!TROPICAL DEPRESSION~"));
        points[index++] = new HurricanePoint(new TestHurricanePointParser("41.0!-73.0!2005 07 09 1200!20!!TROPICAL DEPRESSION"));

        return new HurricaneSummary(hurricaneYearSummary, points);
    }

    // INNER CLASS && TEMP!!!
    private class TestHurricanePointParser implements HurricanePointParser {
        /**
         * Field positions are 0 latitude, 1 longitude, 2 date-time, 3 wind speed, 4 pressure and 5
         * type.
         */
        private String [] splitData;

        private TestHurricanePointParser(String data) {
            splitData = Http.split(data, '!');
        }

        public String getDateTime() {
            // Returned as raw text; no date parsing happens here.
            return splitData[2];
        }

        public double getLat() {
            // Integer.MIN_VALUE, widened to double, is the sentinel for a missing or non-numeric
            // field, because parse failures are swallowed. For example, "28.5" gives 28.5, while
            // "" gives -2147483648.0; the other numeric getters follow the same pattern.
            double value = Integer.MIN_VALUE;
            String test  = splitData[0];

            try { value = Double.parseDouble(test); } catch(Exception e) {}
            return value;
        }

        public double getLon() {
            double value = Integer.MIN_VALUE;
            String test  = splitData[1];

            try { value = Double.parseDouble(test); } catch(Exception e) {}
            return value;
        }

        public double getPressure() {
            double value = Integer.MIN_VALUE;
            String test  = splitData[4];

            try { value = Double.parseDouble(test); } catch(Exception e) {}
            return value;
        }

        public String getType() {
            // The type is returned as stored, including any trailing characters such as the "~"
            // that most records end with.
            return splitData[5];
        }

        public double getWindSpeed() {
            double value = Integer.MIN_VALUE;
            String test  = splitData[3];

            try { value = Double.parseDouble(test); } catch(Exception e) {}
            return value;
        }
    }
}
