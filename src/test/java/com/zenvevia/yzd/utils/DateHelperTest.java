/*
 * Checks DateHelper.format on a second count and on an epoch second, then calcRemainingTimeSec
 * against a 24-hour limit. nowAt shifts the default zone so that now reads as a chosen weekday and
 * hour. The zone is restored in finally because it is process-wide.
 */
package com.zenvevia.yzd.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The pending countdown's rule: 24 hours from the begin date, the weekend left out; its text. */
@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {
    private static final int DAY = 24 * 3600;

    @Test
    public void remainingTimeLeavesTheWeekendOut() {
        // DAY - 1 is 86399 seconds, shown as 23 hours 59 minutes 59 seconds.
        assertEquals("23时59分59秒", DateHelper.format(DAY - 1, "HH时mm分ss秒"));
        assertEquals("2023-11-15 22:13:20", DateHelper.format(1700000000, "yyyy-MM-dd HH:mm:ss"));
        TimeZone zone = TimeZone.getDefault();
        try {
            nowAt(Calendar.MONDAY, 10);
            assertRemaining(DAY - 3600, 1, true);
            // At Monday 10:00, 22 hours back is Sunday 12:00, so only Monday's 10 hours count. 59
            // hours back is Friday 23:00, which adds one Friday hour for 11.
            assertRemaining(DAY - 10 * 3600, 22, true);
            assertRemaining(DAY - 11 * 3600, 59, true);
            nowAt(Calendar.SUNDAY, 1);
            // At Sunday 01:00, one hour back is still weekend, so nothing is used. 27 hours back
            // is Friday 22:00, so only its two Friday hours count. Without the exclusion all 27
            // hours count and the result goes negative.
            assertRemaining(DAY, 1, true);
            assertRemaining(DAY - 2 * 3600, 27, true);
            assertRemaining(DAY - 27 * 3600, 27, false);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Moves the default zone so that the local time now is that weekday and hour. */
    private static void nowAt(int dayOfWeek, int hour) {
        long now = System.currentTimeMillis();
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        local.setTimeInMillis(now);
        local.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, 0);
        local.set(Calendar.SECOND, 0);
        local.set(Calendar.MILLISECOND, 0);
        // The offset is the gap between the real now and the wanted UTC moment, so now read in the
        // new zone shows that weekday and hour.
        TimeZone.setDefault(new SimpleTimeZone((int) (local.getTimeInMillis() - now), "test"));
    }

    private static void assertRemaining(int expected, int hoursAgo, boolean excludeWeekend) {
        Date begin = new Date(System.currentTimeMillis() - hoursAgo * 3600000L);
        // The delta of 1 second allows for the clock moving between computing begin and the call.
        assertEquals(expected, DateHelper.calcRemainingTimeSec(begin, DAY, excludeWeekend), 1);
    }
}
