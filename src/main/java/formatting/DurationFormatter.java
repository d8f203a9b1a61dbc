/*
 * Formats a count of milliseconds as hours, minutes and seconds, leaving out leading units that
 * are zero. Seconds are always written.
 */
package formatting;

import java.util.concurrent.TimeUnit;

/**
 * Writes a duration for logs: "2h 5m 3s", "4s", "0s".
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("h ");
        }
        // Minutes appear whenever hours do, even at zero: 3,603,000 ms gives hours 1, minutes 0
        // and seconds 3, so "1h 0m 3s".
        if (hours > 0 || minutes > 0) {
            text.append(minutes).append("m ");
        }
        return text.append(seconds).append('s').toString();
    }
}
