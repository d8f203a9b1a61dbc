package com.evernote.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

/** Date strings for list rows: the strategy a cursor list formats its dates with. */
public final class DurationUtil {

    private DurationUtil() {
    }

    /** A way of turning a time into the text a list row shows. */
    public interface TimeFormatter {
        String formatTime(Context context, long timeInMillis);
    }

    public abstract static class AbstractTimeFormatter implements TimeFormatter {
    }

    /** Today's times as the clock time, this year's as month and day, older ones as the short date. */
    public static class DefaultTimeFormatter extends AbstractTimeFormatter {
        public DefaultTimeFormatter(Context context) {
        }

        @Override
        public String formatTime(Context context, long timeInMillis) {
            if (DateUtils.isToday(timeInMillis)) {
                return DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_SHOW_TIME);
            }
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(timeInMillis);
            if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                return DateUtils.formatDateTime(context, timeInMillis,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
            }
            return formatShortDate(context, timeInMillis);
        }
    }

    public static String formatShortDate(Context context, long timeInMillis) {
        return TimeUtils.formatShortDate(context, timeInMillis);
    }
}
