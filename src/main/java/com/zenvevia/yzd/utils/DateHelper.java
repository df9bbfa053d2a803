/*
 * Static date helpers for Calendar offsets, SimpleDateFormat formatting and parsing under a shared
 * default pattern, and elapsed-time arithmetic in seconds. calcRemainingTimeSec combines
 * pastTimeSec with pastTimeThisWeekday or pastTimeThisWeekend to count down a budget of seconds,
 * optionally not charging weekend time. Weekday and clock readings come from the default Calendar
 * instance, so results depend on the device time zone and the moment of the call.
 */
package com.zenvevia.yzd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
    private static final int SECOND_16_HOURS = 60 * 60 * 16;
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final int SECOND_24_HOURS = 60 * 60 * 24;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 still fits in int, so the int product does not overflow
     * before it is widened to long.
     */
    public static final long MILLI_SECOND_24_HOURS = 1000 * 60 * 60 * 24;


    public static Date nextSecond(Date src, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(src);
        calendar.add(Calendar.SECOND, sec);
        return calendar.getTime();
    }

    public static Date next(Date src, int field, int num) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(src);
        calendar.add(field, num);
        return calendar.getTime();
    }

    public static Date next(int field, int num) {
        return next(new Date(), field, num);
    }

    /**
     * Treats sec as epoch seconds shifted by 16 hours. For example, 3600 becomes (3600 + 57600) *
     * 1000 ms. The product is a long, so epoch seconds of today do not overflow.
     */
    public static String format(int sec, String pattern) {
        Date date = new Date((sec + SECOND_16_HOURS) * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String format(Date src) {
        return format(src, DEFAULT_DATE_PATTERN);
    }

    public static String format(Date src, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(src);
    }

    public static String formatNow() {
        return format(new Date());
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static long pastTime(Date refTime) {
        long now = new Date().getTime();
        long pastTime = now - refTime.getTime();
        return pastTime;
    }

    public static int pastTimeSec(Date refTime) {
        return (int) (pastTime(refTime) / 1000);
    }

    /**
     * Seconds since Monday 00:00 of this week, or -1 on Saturday or Sunday. Calendar numbers
     * Sunday 1 and Monday 2, so d - 2 counts whole days since Monday; for example, Wednesday
     * 10:30:00 gives 2 * 86400 + 37800 = 210600.
     */
    public static int pastTimeThisWeekday() {
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_WEEK);
        if (d == Calendar.SUNDAY || d == Calendar.SATURDAY)
            return -1;
        int s = (d - 2) * SECOND_24_HOURS + calendar.get(Calendar.HOUR_OF_DAY)
                * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        return s;
    }

    /**
     * Seconds since Saturday 00:00, or -1 on a weekday; Sunday adds one whole day, so Sunday
     * 01:00:00 gives 86400 + 3600 = 90000.
     */
    public static int pastTimeThisWeekend() {
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_WEEK);
        if (d != Calendar.SUNDAY && d != Calendar.SATURDAY)
            return -1;
        int s = (d != Calendar.SATURDAY ? 1 : 0) * SECOND_24_HOURS + calendar.get(Calendar.HOUR_OF_DAY)
                * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
        return s;
    }

    public static boolean isWeekend() {
        Calendar calendar = Calendar.getInstance();
        int d = calendar.get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY || d == Calendar.SATURDAY;
    }

    /**
     * Returns totalSec minus the seconds charged since begin; the result goes negative once the
     * budget is overrun. With excludeWeekend set, at most one 48-hour weekend is left uncharged,
     * either the current one or the one just before this week.
     */
    public static int calcRemainingTimeSec(Date begin, int totalSec, boolean excludeWeekend) {
        int pastTime = pastTimeSec(begin);
        if (!excludeWeekend) {
            totalSec = totalSec - pastTime;
        } else {
            if (isWeekend()) {
                //当前处于周末
                int pastTimeThisWeekend = pastTimeThisWeekend();
                // Time since Saturday 00:00 is free; only the part of the elapsed time before this
                // weekend began is charged, and nothing is charged when begin lies inside this
                // weekend.
                if (pastTime > pastTimeThisWeekend) {
                    //非当前周末时间
                    totalSec = totalSec - (pastTime - pastTimeThisWeekend);
                }
            } else {
                //当前处于工作日（非周末）

                int pastTimeThisWeekday = pastTimeThisWeekday();
                // Three cases: begin since Monday 00:00 charges everything; begin in the weekend
                // just passed charges only time since Monday; otherwise one full weekend is
                // subtracted. For example, Tuesday 12:00 gives 129600, begin last Friday 12:00
                // gives 345600, 129600 + 172800 < 345600, so 345600 - 172800 = 172800 is charged.
                if (pastTimeThisWeekday >= pastTime) {
                    //当前周工作日时间
                    totalSec = totalSec - pastTime;
                } else if (pastTimeThisWeekday + 2 * SECOND_24_HOURS >= pastTime) {
                    //当前周工作日时间
                    totalSec = totalSec - pastTimeThisWeekday;
                } else {
                    //非当前周工作时间
                    totalSec = totalSec - (pastTime - 2 * SECOND_24_HOURS);
                }
            }
        }
        return totalSec;
    }

    /**
     * Returns null when the text does not match the pattern, after logging the ParseException.
     */
    public static Date parse(String format, String pattern) {
        Date date = null;
        try {
            date = new SimpleDateFormat(pattern).parse(format);
        } catch (ParseException e) {
            LogHelper.d(e);
        }
        return date;
    }

    public static Date parse(String format) {
        return parse(format, DEFAULT_DATE_PATTERN);
    }
}
