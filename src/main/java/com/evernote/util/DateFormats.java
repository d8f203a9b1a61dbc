/*
 * Formats the current time as short day-of-year strings, and builds a list of display formats from
 * a context. Both public time methods pass Locale.US and the current clock time to formatDate.
 * formatDate reuses one SimpleDateFormat per pattern and locale from a shared cache. Its
 * synchronized lock guards that cache and the formatter instances it reuses, which are not safe to
 * share across threads.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

public class DateFormats {

    protected static final Logger2 log = Logger2.forClass(DateFormats.class);
    /**
     * Keyed by the pattern string joined to the locale's string form: "yyyy-D" with Locale.US
     * gives the key "yyyy-Den_US". Entries are never removed.
     */
    protected static Map<String, SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Returns the calendar days and time in the pattern of: "97 13:26:15" where
     * the first number is the day of the year and the remainder is the time.
     */
    public static String getDayOfYearTime() {
        return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    /**
     * Returns the year and calendar day for now, e.g. "2014-354".
     *
     * @see java.util.Calendar#DAY_OF_YEAR
     */
    public synchronized static String getYearDay() {
        return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }


    @Nullable
    private static synchronized String formatDate(@Nullable String template, @Nullable Locale locale, long milliseconds) {

        if (locale == null) {

            log.warn("getDateImpl - locale is null; returning null", null);

            return null;

        }

        // A negative time is not formatted as a date before 1970; the current clock time is used
        // instead.
        if (milliseconds < 0) {

            log.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()", null);

            milliseconds = System.currentTimeMillis();

        }

        SimpleDateFormat simpleDateFormat = formatCache.get(template + locale);
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat(template, locale);
            formatCache.put(template + locale, simpleDateFormat);
        }

        return simpleDateFormat.format(milliseconds);

    }

    /**
     * Returns three formats in a fixed order: index 0 is the context's time format, index 1 is the
     * full weekday name in the default locale, and index 2 is the context's date format.
     */
    public static ArrayList<DateFormat> getDateFormats(@NonNull Context context) {
        ArrayList<DateFormat> displayPattern = new ArrayList<>();
        displayPattern.add(android.text.format.DateFormat.getTimeFormat(context));
        displayPattern.add(new SimpleDateFormat("EEEE"));
        displayPattern.add(android.text.format.DateFormat.getDateFormat(context));
        return displayPattern;
    }

}
