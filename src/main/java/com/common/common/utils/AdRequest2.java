/*
 * Date helpers: format a timestamp in a chosen time zone, and count calendar days between two
 * timestamps.
 */
package com.common.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式与日期差
 */
public class AdRequest2 {

    public static String formatTime(long time, SimpleDateFormat format, TimeZone zone) {
        // Works on a clone so the caller's format object keeps its own time zone.
        SimpleDateFormat f = (SimpleDateFormat) format.clone();
        f.setTimeZone(zone);
        return f.format(new Date(time));
    }

    /** 两个时间点之间相隔的自然日数（本地时区） */
    public static int daysBetween(long from, long to) {
        // Example: 23:00 one day to 01:00 the next gives 1, though only two hours apart; from
        // later than to gives a negative count.
        return (int) ((startOfDay(to) - startOfDay(from)) / 86400000L);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() + c.get(Calendar.DST_OFFSET);
    }
}
