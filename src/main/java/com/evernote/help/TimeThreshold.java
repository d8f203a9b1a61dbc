/*
 * Thread-safe holder of a duration and an elapsed value; whether the threshold has expired is
 * decided by TimeUtils.hasExpired from those two numbers.
 */
package com.evernote.help;

import com.evernote.util.TimeUtils;

/**
 * Class for tracking when enough has elapsed.
 */
public class TimeThreshold {

    private long duration;
    private long elapsed;

    public TimeThreshold(long durationMs) {
        duration = durationMs;
        elapsed = 0;
    }

    public synchronized void addTime(long durationMs) {
        elapsed += durationMs;
    }

    public synchronized boolean isExpired() {
        return TimeUtils.hasExpired(elapsed, duration);
    }

    public synchronized void touch() {
        // touch stores the current epoch time in elapsed, whereas addTime adds to it and reset
        // sets it back to zero.
        long current = System.currentTimeMillis();
        synchronized (this) {
            elapsed = current;
        }
    }

    public synchronized void reset() {
        elapsed = 0;
    }
}
