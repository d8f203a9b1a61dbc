package com.evernote.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Time arithmetic in milliseconds and the date texts the cards and chat show.
 */
public final class TimeUtils {

    public static final int NONE = 0;
    public static final int MILLIS_PER_MINUTE = 60000;
    public static final int MINUTE = MILLIS_PER_MINUTE;
    /** The java.text.DateFormat style of the note dates, MEDIUM. */
    public static final int dateFormatStyle = java.text.DateFormat.MEDIUM;

    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    private TimeUtils() {
    }

    public static long hoursToMillis(long hours) {
        return hours * MILLIS_PER_HOUR;
    }

    public static long hours(long hours) {
        return hoursToMillis(hours);
    }

    public static long daysToMillis(long days) {
        return days * MILLIS_PER_DAY;
    }

    public static long days(long days) {
        return daysToMillis(days);
    }

    /** Whole days in a span, rounded toward zero. */
    public static long millisToDays(long millis) {
        return millis / MILLIS_PER_DAY;
    }

    /** Whole days from the second time to the first, negative once the first has passed. */
    public static long daysBetween(long time, long from) {
        return millisToDays(time - from);
    }

    /** Whether more than duration has passed since time. */
    public static boolean hasExpired(long time, long duration) {
        return System.currentTimeMillis() - time > duration;
    }

    public static boolean isOlderThan(long time, long duration) {
        return hasExpired(time, duration);
    }

    /** Whether the time falls on today's date. */
    public static boolean isSameDay(long time) {
        return DateUtils.isToday(time);
    }

    /** Midnight at the start of the calendar's day. */
    public static long getStartOfDayMillis(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTimeInMillis();
    }

    /** Noon of the day that is the given number of days after today. */
    public static long getNoonMillis(int daysFromToday) {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, daysFromToday);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        return noon.getTimeInMillis();
    }

    /** The date in the user's short date format. */
    public static String formatShortDate(Context context, long time) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    /** How long ago the time was, such as "5 minutes ago". */
    public static CharSequence formatTimeAgo(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /** The day of the time relative to today: "Today", "Yesterday", or its date. */
    public static CharSequence formatRelativeDate(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
    }
}
