package com.evernote.widget;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The dates of widget rows: a reminder's day ("Today", "Tomorrow" or the date, with its time)
 * and how long ago a note was updated.
 */
public class DateStringFormatter {
    private final Context context;

    public DateStringFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    public String formatDayLabel(Context context, Date now, Date date, Calendar calendar) {
        calendar.setTime(now);
        int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        int tomorrow = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(date);
        int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        String time = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);
        if (day == today || day == tomorrow) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.DAY_IN_MILLIS) + " " + time;
        }
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_TIME);
    }

    /** How long ago millis was, e.g. "5 minutes ago"; empty for no time. */
    public String formatTimestamp(long millis, Calendar calendar) {
        if (millis <= 0) {
            return "";
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        return DateUtils.getRelativeTimeSpanString(millis, calendar.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
