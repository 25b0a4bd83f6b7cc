/*
 * Builds a fixed season of storm summaries in memory rather than downloading anything.
 * getData(Command) ignores its command and calls getTestData, which turns a hard-coded list of
 * '!'-delimited rows into HurricaneYearSummary objects through the private parser and wraps them
 * in a HurricaneYear. The result is kept in hurricaneYear, which both getData() and
 * getHurricaneYear return, so callers should read it only after the fetch step has run. The cache
 * hooks do nothing, so no value survives from one request to the next.
 */
package com.aws.me.lib.request.weather;

import com.aws.me.lib.data.Command;
import com.aws.me.lib.data.Data;
import com.aws.me.lib.data.hurricane.HurricaneYear;
import com.aws.me.lib.data.hurricane.HurricaneYearSummary;
import com.aws.me.lib.data.hurricane.HurricaneYearSummaryParser;
import com.aws.android.tsunami.log.LogImpl;
import com.aws.me.lib.io.Http;
import com.aws.me.lib.request.RequestListener;
import com.aws.me.lib.request.cache.Cache;
import com.aws.me.lib.request.cache.CacheRequest;

/**
 * Produces a single HurricaneYear as its only Data item.
 */
public class HurricaneSummaryRequest
        extends CacheRequest {

    private int year;
    /**
     * Null until getData(Command) has run; if building the rows throws, it keeps whatever value it
     * had before.
     */
    private HurricaneYear hurricaneYear;

    public HurricaneSummaryRequest(RequestListener requestListener, int year) {
        super(requestListener);
        this.year = year;
    }

    /**
     * Stores nothing, and checkCache below reports a miss for every cache, so each run rebuilds
     * the season.
     */
    public void cacheData(Cache c) {
    }

    public boolean checkCache(Cache c) {
        return false;
    }

    /**
     * Always a one-element array, even while hurricaneYear is still null.
     */
    public Data[] getData() {
        return new Data[]{hurricaneYear};
    }

    public HurricaneYear getHurricaneYear() {
        return hurricaneYear;
    }

    protected void getData(Command cd) throws Exception {

        try {

            hurricaneYear = getTestData();

        } catch (Exception e) {
            // The exception is logged and not rethrown, so the request does not fail and callers
            // see the old or null hurricaneYear.
            LogImpl.getLog().error("HurricaneSummaryRequest failed to parse data - "
                    + e.getMessage());
        }

    }

    private HurricaneYear getTestData() {

        // Each row holds, in order, type, name, date range, maximum wind, its date, the pressure
        // value, its date, the category and its date. Tropical storm and depression rows leave the
        // category empty. Every row but the last ends in '~'.
        HurricaneYearSummary[] hys = {

                new HurricaneYearSummary(
                        new TestHurricaneYearSummaryParser("Tropical Storm!ARLENE!June 08-June 13!61!June 11!989!June 11!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!BRET!June 28-June 30!35!June 29!1002!June 29!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!CINDY!July 03-July 09!61!July 06!992!July 06!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!DENNIS!July 05-July 16!130!July 08!930!July 10!4!July 08~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!EMILY!July 11-July 22!135!July 17!929!July 17!4!July 17~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!FRANKLIN!July 21-July 30!60!July 23!997!July 29!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!GERT!July 23-July 26!40!July 25!1005!July 25!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!HARVEY!August 02-August 13!57!August 04!994!August 05!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!IRENE!August 04-August 18!85!August 16!975!August 16!2!August 16~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!JOSE!August 22-August 24!45!August 23!1001!August 23!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!KATRINA!August 23-September 02!152!August 28!902!August 28!5!August 28~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!LEE!August 28-September 04!35!August 31!1007!August 31!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!MARIA!September 01-September 14!100!September 06!960!September 06!3!September 06~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!NATE!September 05-September 12!80!September 09!979!September 09!1!September 09~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!NINETEEN!September 30-October 03!30!October 02!1006!October 01!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!OPHELIA!September 06-September 23!75!September 15!976!September 10!1!September 15~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!RITA!September 18-September 27!152!September 22!897!September 22!5!September 22~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!STAN!October 01-October 05!70!October 04!979!October 04!1!October 04~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!TAMMY!October 05-October 07!45!October 05!1001!October 05!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!TEN!August 13-August 14!30!August 14!1008!August 14!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Depression!THIRTEEN!August 28-August 30!25!August 29!1007!August 29!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!TWeNTY-FOUR!October 08-October 12!30!October 08!1008!October 08!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Tropical Storm!TWENTY-TWO!October 08-October 12!30!October 08!1008!October 08!!~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!TWENTY!September 17-October 17!70!September 20!985!September 20!1!September 20~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!VINCE!October 09-October 11!65!October 10!987!October 10!1!October 10~"))
                , new HurricaneYearSummary(
                new TestHurricaneYearSummaryParser("Hurricane!WILMA!October 15-October 23!115!October 20!954!October 19!4!October 20"))

        };

        // The season year is the literal 2005, and hys is handed over in the order listed above.
        return new HurricaneYear(2005, hys);
    }


    /**
     * Inner, non-static class, so each instance also holds a reference to the enclosing request.
     * It splits its row once in the constructor, and every getter then indexes that array.
     */
    private class TestHurricaneYearSummaryParser
            implements HurricaneYearSummaryParser {
        private String[] splitData;

        private TestHurricaneYearSummaryParser(String s) {
            splitData = Http.split(s, '!');
        }

        public String getEnd() {
            return splitData[2];
        }

        /**
         * Returns Integer.MIN_VALUE when field 7 is not an integer, as with a tropical storm row
         * whose category is empty. For DENNIS the field is "4", giving 4.
         */
        public int getMaxCategory() {
            String cat = splitData[7];
            int maxCategory = Integer.MIN_VALUE;
            try {
                maxCategory = Integer.parseInt(cat);
            } catch (Exception e) {
            }
            return maxCategory;
        }

        /**
         * For hurricane rows this is the text after the category, and it still carries the row's
         * trailing '~', e.g. "July 08~" for DENNIS. WILMA, the last row, has no '~'.
         */
        public String getMaxCategoryDate() {
            return splitData[8];
        }

        /**
         * Parses with Integer.parseInt and then widens, so decimal text such as "902.5" fails and
         * yields the sentinel -2147483648.0. For RITA, field 5 is "897", giving 897.0.
         */
        public double getMaxPressure() {
            String cat = splitData[5];
            double maxPressure = Integer.MIN_VALUE;
            try {
                maxPressure = (double) Integer.parseInt(cat);
            } catch (Exception e) {
            }
            return maxPressure;
        }

        public String getMaxPressureDate() {
            return splitData[6];
        }

        /**
         * Uses the same scheme on field 3: KATRINA's "152" gives 152.0, and missing or non-integer
         * text gives -2147483648.0.
         */
        public double getMaxWind() {
            String cat = splitData[3];
            double maxWind = Integer.MIN_VALUE;
            try {
                maxWind = (double) Integer.parseInt(cat);
            } catch (Exception e) {
            }
            return maxWind;
        }

        public String getMaxWindDate() {
            return splitData[4];
        }

        public String getName() {
            return splitData[1];
        }

        public String getStart() {
            return splitData[2];
        }

        public String getType() {
            return splitData[0];
        }
    }
}
