package com.aws.android.tsunami.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers for the forecast strip.
 */
public class DateTimeUtils {

    /**
     * Turns a forecast's local date ("yyyy-MM-dd", optionally followed by a time) into its short
     * day name, e.g. "2026-12-17T07:00:00" gives "Thu". A string that is no date is returned as it is.
     */
    public static String getDayFromDate(String date) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(parser.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
