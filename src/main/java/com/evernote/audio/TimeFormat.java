package com.evernote.audio;

import java.util.Locale;

/**
 * Formats a time in seconds for the audio player and recorder: m:ss, or h:mm:ss once the
 * track is an hour long. A negative time (time remaining) gets a leading minus.
 */
public enum TimeFormat {
    MINUTES,
    WITH_HOURS;

    /**
     * The format that fits a track of the given length in seconds.
     */
    public static TimeFormat of(int durationSeconds) {
        return Math.abs(durationSeconds) >= 3600 ? WITH_HOURS : MINUTES;
    }

    public String getTimeString(int seconds) {
        String sign = seconds < 0 ? "-" : "";
        int total = Math.abs(seconds);
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int secs = total % 60;
        if (this == WITH_HOURS) {
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, secs);
        }
        return String.format(Locale.US, "%s%d:%02d", sign, hours * 60 + minutes, secs);
    }
}
