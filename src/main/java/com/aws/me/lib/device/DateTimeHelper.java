/*
 * Formats epoch milliseconds as clock strings that show the GMT wall-clock reading rather than
 * local time. Each formatter loads the instant into a GMT Calendar and lets adjustTime shift it
 * back by the default zone's offset. It then formats with a SimpleDateFormat, which renders in the
 * default zone and so adds the offset again.
 */
package com.aws.me.lib.device;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeHelper {
    
    public static String getHourMinSecTime(long time) {
        DateFormat df = new SimpleDateFormat("h:mm:ss a");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        adjustTime(calendar);
        String timeString = df.format(calendar.getTime());
        return timeString;
    }
    
    public static String getHourMinTime(long time) {
        DateFormat df = new SimpleDateFormat("h:mm a");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        adjustTime(calendar);
        String timeString = df.format(calendar.getTime());
        return timeString;
    }
    
    public static String getLongDateTime(long time) {
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm aa");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTime(new Date(time));
        adjustTime(calendar);
        String timeString = df.format(calendar.getTime());
        return timeString;
    }
    
    public static void adjustTime(Calendar calendar) {
        int milliInTheDay = calendar.get(Calendar.HOUR_OF_DAY)*1000*60*60;
        milliInTheDay += calendar.get(Calendar.MINUTE)*60*1000;
        milliInTheDay += calendar.get(Calendar.SECOND)*1000;
        milliInTheDay += calendar.get(Calendar.MILLISECOND);
        // Era 1 is AD. The offset is looked up for the GMT date and time of day. For example, in a
        // UTC+2 zone 12:00 GMT becomes 10:00 GMT and then prints as 12:00.
        int offset = TimeZone.getDefault().getOffset(1,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), milliInTheDay);
        calendar.setTime(new Date(calendar.getTime().getTime()-offset));
    }
}
