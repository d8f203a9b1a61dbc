/*
 * Formats timestamps for display, choosing a pattern by whether the timestamp falls in the current
 * year and whether it is today, and computes the start of a day. Every pattern is applied with the
 * default locale. The year and day checks use the default calendar and time zone, and isSameYear
 * is the year test shared by all three formatters.
 */
package app.util.format;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormats {
    /*
     * Formats the date with formatSameYear if it is in the current year, otherwise with formatDiffYear.
     * For today's date the prefix is followed by the formatted text starting at its first comma.
     */
    public static String formatRelativeDate(long createdDate, String titleDatePrefix, String formatDiffYear, String formatSameYear) {
        SimpleDateFormat dateFormat;
        boolean sameYear = isSameYear(createdDate);

        if (sameYear) {
            dateFormat = new SimpleDateFormat(formatSameYear, Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat(formatDiffYear, Locale.getDefault());
        }

        String weekDate = dateFormat.format(new Date(createdDate));

        // Outside today the whole formatted text is returned after one fixed character sequence in
        // it is replaced with another.
        if(!android.text.format.DateUtils.isToday(createdDate))
        {
            return dateFormat.format(new Date(createdDate)).replace("\u661f\u671f","\u5468");
        }
        else
        {
            // For today only the part from the first comma on, comma included, is kept after the
            // prefix, so "Mon, 10:30" gives the prefix followed by ", 10:30".
            int indexOfTime = weekDate.indexOf(",");
            String titileDate = weekDate.substring(indexOfTime);
            weekDate = titileDate.replace("\u661f\u671f", "\u5468");
            return (new StringBuilder()).append(titleDatePrefix).append(weekDate).toString();
        }
    }

    // returns the prefix if the date is today, otherwise the date formatted like formatRelativeDate
    public static String formatTimeOrDate(long createdDate, String titleDatePrefix, String formatDiffYear, String formatSameYear) {
        SimpleDateFormat dateFormat;
        boolean sameYear = isSameYear(createdDate);

        if (sameYear) {
            dateFormat = new SimpleDateFormat(formatSameYear, Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat(formatDiffYear, Locale.getDefault());
        }

        // Today gets the prefix unchanged, so the formatter built above is only used for other
        // days.
        if(android.text.format.DateUtils.isToday(createdDate))
            return titleDatePrefix;
        else
        {
           return  dateFormat.format(new Date(createdDate));
        }

    }

    /*
     * Today's date is formatted with titleDatePrefix as pattern, other dates of the current year
     * with formatSameYear, dates of other years with formatDiffYear.
     */
    public static String formatShortDate(long createdDate, String titleDatePrefix, String formatDiffYear, String formatSameYear) {
        SimpleDateFormat dateFormat;
        boolean sameYear = isSameYear(createdDate);

        if (sameYear) {
            // Here the prefix is used as a date pattern, not as literal text, so it has to be a
            // valid SimpleDateFormat pattern.
            if (android.text.format.DateUtils.isToday(createdDate)) {
                dateFormat = new SimpleDateFormat(titleDatePrefix, Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat(formatSameYear, Locale.getDefault());
            }
        } else {
            dateFormat = new SimpleDateFormat(formatDiffYear, Locale.getDefault());
        }

        return dateFormat.format(new Date(createdDate));
    }

    public static long startOfDay(long date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(date);
        // Each field is set to its minimum, so 14:35:12.250 becomes 00:00:00.000 on the same day
        // in the default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));

        return calendar.getTimeInMillis();
    }

    // start of the current day
    public static long startOfToday() {
        return startOfDay(System.currentTimeMillis());
    }

    /**
     * Reads the current year, then reuses the same calendar for the given timestamp, so a
     * timestamp from December of last year returns false even when it is only a day old.
     */
    private static boolean isSameYear(long date) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(date);

        int dateYear = calendar.get(Calendar.YEAR);

        return currentYear == dateYear;
    }
}
