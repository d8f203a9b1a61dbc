package app.signature;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeConverter {

    private static long epochMillis;

    static {
        // Uses UTC, so the reference point does not depend on the device zone;
        // milliseconds are cleared.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.set(2001, Calendar.JANUARY, 1, 0, 0, 0); // Reference date 2001 Jan 01 00:00:00
        c.set(Calendar.MILLISECOND, 0);
        epochMillis = c.getTimeInMillis();
    }

    /**
     * Convert seconds since the reference date to java Date object
     */
    public static Date toDate(double strokeTimeDbl) {
        // Fractions under a millisecond are truncated toward zero.
        return new Date(epochMillis + ((long)(strokeTimeDbl*1000)));
    }

    public static double toSeconds(Date date) {
        return ((date.getTime()-epochMillis)/1000.0);
    }

}
