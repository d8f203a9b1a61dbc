package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.util.PlaceholderUtils;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps per-identifier sync delays for one account. backOffDelays holds values set since the last
 * calculation; previousDelays keeps the last values used, as the base for the next backoff.
 */
public class SyncBackOff {

    public long initialDelay;
    public long maxDelay;

    static final Logger2 LOG = new Logger2(SyncBackOff.class.getSimpleName(), null);

    private final Map<String, Long> backOffDelays = new HashMap<>();
    private final Map<String, Long> previousDelays = new HashMap<>();
    private final Map<String, Long> nextSyncTimes = new HashMap<>();
    private final Map<String, Integer> attemptCounts = new HashMap<>();

    private final PlaceholderUtils jitter;
    private final java.time.Clock systemClock;
    private final double jitterFactor;


    /**
     * Helper class to manage delay before the next sync.  The next sync is determined as follows:
     * 1. Calculate the backoff delay for which the next sync is allowed once a failed attempt occurs by calling
     *      setBackOffDelay(syncIdentifier), then set a sync identifier's next sync interval by calling
     *      setNextSyncDelay(syncIdentifier, delayMillis);
     * 2. After calculating the delay for each sync call calculateNextSyncTime to return the minimum
     *      delay of all pending syncs
     *
     */
    public SyncBackOff(java.time.Clock systemClock,
            PlaceholderUtils clock, long initialDelay, long maxDelay, double jitterFactor) {
        this.systemClock = systemClock;
        this.jitter = clock;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.jitterFactor = jitterFactor;
    }


    /**
     * Determine the next time sync should occur.  We return the earliest next sync time of all pending sync requests.
     */
    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        final long currentTime = systemClock.millis();
        for (Map.Entry<String, Long> e: backOffDelays.entrySet()) {
            nextSyncTimes.put(e.getKey(), currentTime+e.getValue());
        }

        if (nextSyncTimes.isEmpty()) {
            throw new IllegalStateException("Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        long smallestDelay = Long.MAX_VALUE;
        String smallestKey = "null";

        StringBuilder sb = new StringBuilder();
        sb.append("calculateNextSyncTime() --> ");
        for (Map.Entry<String, Long> e : nextSyncTimes.entrySet()) {
            final long nextSyncTime = e.getValue();
            final long timeToSync = nextSyncTime - systemClock.millis();
            sb.append(e.getKey() + ":" + timeToSync + ", ");
            if (e.getValue() < smallestDelay) {
                smallestDelay = e.getValue();
                smallestKey = e.getKey();
            }
        }
        sb.append(" smallest = "+smallestKey+":"+smallestDelay);
        LOG.debug(sb.toString(), null);

        // Pending delays move into previousDelays and are cleared. A second call with nothing new
        // keeps the earlier absolute times and does not push them forward.
        previousDelays.putAll(backOffDelays);
        backOffDelays.clear();

        // Returns an absolute time in epoch milliseconds, not a delay.
        return smallestDelay == Long.MAX_VALUE ? 0 : smallestDelay;
    }


    /**
     * Determine whether it is time to sync for a given identifier
     * @param syncIdentifier the unique identifier for this delay
     * @return true if the sync is time
     */
    public synchronized boolean isTimeToSync(@Nullable String syncIdentifier) {
        // An identifier with no stored time counts as due.
        if (syncIdentifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        } else if (nextSyncTimes.containsKey(syncIdentifier)) {
            long nextSyncTime = nextSyncTimes.get(syncIdentifier);
            if (nextSyncTime > systemClock.millis()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Add a backoff delay for each previously scheduled sync identifier
     */
    public synchronized void backOffAllPending() {
        for (String syncIdentifier : previousDelays.keySet()) {
            setBackOffDelay(syncIdentifier);
        }
    }

    /**
     * Exponential backoff of delay on any previously set identifier or initialDelay for a new identifier.  Cap this at
     * maxDelay
     */
    public synchronized void setBackOffDelay(String syncIdentifier) {
        Integer num = attemptCounts.get(syncIdentifier);
        long new_delay = previousDelays.containsKey(syncIdentifier) ? previousDelays.get(syncIdentifier) : initialDelay;
        // The first failure after a success keeps the last delay, or 3000 ms for a new identifier.
        // Only later failures make it grow.
        if (num == null || num == 0) {
            backOffDelays.put(syncIdentifier, new_delay);
            attemptCounts.put(syncIdentifier,1);
        } else {
            if (new_delay < maxDelay) {
                Objects.requireNonNull(jitter);
                // Multiplies the delay by a random factor from 1.6 to 2.4. For example, 3000 ms
                // becomes 4800 to 7200 ms; the result is capped at maxDelay.
                new_delay = (long) ((Math.random() * 0.8 + 0.6) * new_delay + new_delay);
                if (new_delay > maxDelay) {
                    new_delay = maxDelay;
                }
            }
            backOffDelays.put(syncIdentifier, new_delay);
            attemptCounts.put(syncIdentifier,num+1);
        }
    }

    /**
     * Sets the delay before the next sync and resets the attempt count for the identifier.
     */
    public synchronized void setNextSyncDelay(@Nullable String syncIdentifier, long delayMillis) {
        if (backOffDelays.get(syncIdentifier) == null) {
            throw new IllegalStateException("Must call setBackOffDelay before setNextSyncDelay");
        }

        // Setting an attempt count of 0 marks success, so the next failure starts over without
        // growth.
        attemptCounts.put(syncIdentifier, 0);
        // Negative delays are clamped to 0.
        delayMillis = delayMillis < 0 ? 0 : delayMillis;
        if (!previousDelays.containsKey(syncIdentifier)) {
            LOG.debug("setNextSyncDelay: first time setting sync delay for "+syncIdentifier+", choosing a random delay between 0 and " + delayMillis , null);
            // For an identifier never calculated before, the delay is scaled by the scheduler's
            // factor in [0, 1). For example, 70000 ms with factor 0.25 gives 17500 ms.
            delayMillis *= jitterFactor;
        }
        LOG.debug("setNextSyncDelay: "+ syncIdentifier + " : " + delayMillis, null);
        backOffDelays.put(syncIdentifier, delayMillis);
    }

}
