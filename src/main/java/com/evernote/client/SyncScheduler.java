/*
 * Gates and schedules foreground syncs using one SyncBackOff per account id, created on first use
 * with a 3 s initial delay, a 30 min cap and a jitter factor drawn once per scheduler and shared
 * by every account it serves. A caller records a delay per sync identifier with setBackOffDelay
 * and then updateSyncDelay, after which scheduleNextSync asks the account's back-off for the
 * earliest due time and posts a SyncTask that later calls startForegroundSync. Nothing is checked
 * or scheduled while the app is not visible.
 */
package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import app.search.ClientSyncRateConfig;
import app.account.SyncState;

import com.evernote.PreferenceRegistry;
import com.evernote.client.gtm.GtmFeatures;
import com.evernote.util.Global2;
import com.evernote.util.HandlerScheduler;
import com.evernote.util.PlaceholderUtils;
import com.evernote.util.TimeUtils;
import com.evernote.util.ValueTasks;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SyncScheduler {

    static final Logger2 LOGGER = new Logger2(SyncScheduler.class.getSimpleName(), null);

    public static final long MIN_DELAY_MS;
    public static final long MAX_DELAY_MS;

    static {
        int timeUnit = TimeUtils.NONE;
        MIN_DELAY_MS = 3000;
        MAX_DELAY_MS = 1800000;
    }

    private final Map<Integer, SyncBackOff> stateByAccount = new HashMap<>();
    private final java.time.Clock systemClock;
    private final PlaceholderUtils clock;
    private final double jitterFactor;
    private final long maxDelay;
    private final long minDelay;
    private final ValueTasks scheduler;
    private final boolean debugLogging;

    public SyncScheduler(ValueTasks scheduler, Context context,
            java.time.Clock systemClock, PlaceholderUtils clock) {

        long minDelay = MIN_DELAY_MS;
        long maxDelay = MAX_DELAY_MS;

        this.debugLogging = Global2.features().isDebugLoggingEnabled();
        context.getApplicationContext();

        this.scheduler = scheduler;
        this.systemClock = systemClock;
        this.clock = clock;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        // SyncBackOff multiplies only an identifier's first requested delay by this, e.g. 70000 ms
        // with 0.25 becomes 17500 ms.
        this.jitterFactor = Math.random();  // Generate a random jitter between 0 and 1
    }


    private synchronized SyncBackOff getBackOff(@NonNull Account account) {
        if (stateByAccount.containsKey(account.getId())) {
            return stateByAccount.get(account.getId());
        } else {
            SyncBackOff backOff = new SyncBackOff(systemClock, clock, minDelay, maxDelay, jitterFactor);
            stateByAccount.put(account.getId(),backOff);
            return backOff;
        }
    }

    /**
     * Removes the back-off stored under the boxed AccountInfo2 type, discarding its delays and
     * attempt counts.
     */
    public synchronized void onAccountRemoved(@NonNull AccountInfo2 account) {
        this.stateByAccount.remove(Integer.valueOf(account.type));
    }

    public synchronized boolean isTimeToSync(@NonNull Account account, String syncIdentifier) {
        if (!Global2.visibility().isActive()) {
            if (debugLogging) {
                LOGGER.warn("isTimeToSync - app not visible", null);
            }
            return false;
        }
        SyncBackOff backOff = getBackOff(account);
        final boolean isTimeToSyncAccount = backOff.isTimeToSync(syncIdentifier);
        if (debugLogging) {
            LOGGER.debug("isTimeToSync: " + syncIdentifier + " : " + isTimeToSyncAccount, null);
        }
        return isTimeToSyncAccount;
    }

    public synchronized void scheduleNextSync(@NonNull Account account) {
        if (!GtmFeatures.Feature2.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
            LOGGER.warn("scheduleNextSync - disabled by tag manager", null);
            return;
        }

        if (!Global2.visibility().isActive()) {
            LOGGER.warn("scheduleNextSync - app not visible", null);
            return;
        }
        try {
            // Returns an absolute clock time, and throws IllegalStateException if no delay was
            // ever recorded for this account; that is caught below so no task is posted.
            final long nextSyncTime = getBackOff(account).calculateNextSyncTime();
            // Turns it into a wait, e.g. due at 1,000,005,000 with now 1,000,000,000 gives 5000
            // ms; a due time already past gives 0.
            final long nextSyncMillis = Math.max(nextSyncTime - systemClock.millis(), 0);
            LOGGER.debug("scheduleNextSync nextSync: "+nextSyncMillis, null);
            ((HandlerScheduler) scheduler).schedule(new SyncTask(this,1,account),nextSyncMillis,true);
        } catch (IllegalStateException e) {
            LOGGER.error("Failed to schedule next sync", e);
        }
    }

    /**
     * Every identifier recorded by an earlier calculateNextSyncTime goes through setBackOffDelay
     * again, keeping its last delay when its attempt count is 0 and otherwise multiplying it by
     * 1.6 to just under 2.4, capped at 30 minutes.
     */
    public synchronized void resetBackOff(@NonNull Account account) {
        getBackOff(account).backOffAllPending();
    }

    public synchronized void setBackOffDelay(@NonNull Account account, String syncIdentifier) {
        getBackOff(account).setBackOffDelay(syncIdentifier);
    }

    public synchronized void updateSyncDelay(@NonNull Account account, String syncIdentifier, SyncState picker) {
        ClientSyncRateConfig config = picker.getClientSyncRateConfig();
        // Server-provided interval when present, else 70000 ms.
        long nextTaskDelay = config != null ? config.getSyncStateIntervalMillis() : 70000;

        long delay;
        switch (syncIdentifier) {
            case "Business":
                delay = PreferenceRegistry.TestPrefs.overrideSyncIntervalBusiness.getValue();
                break;
            case "Personal":
                delay = PreferenceRegistry.TestPrefs.overrideSyncIntervalPersonal.getValue();
                break;
            default:
                delay = PreferenceRegistry.TestPrefs.overrideSyncIntervalLinked.getValue();
        }
        // A positive test preference value replaces the interval; zero or less keeps it.
        if (delay > 0L) {
            nextTaskDelay = delay;
        }

        // Throws IllegalStateException unless setBackOffDelay was called for this identifier since
        // the last calculateNextSyncTime, which clears those delays.
        getBackOff(account).setNextSyncDelay(syncIdentifier, nextTaskDelay);
    }

    public synchronized void startForegroundSync(Account value) {
        // Only logged-in accounts start a sync; the options request a foreground sync for this
        // account.
        if (!value.isLoggedIn()) {
            return;
        }

        SyncService.SyncOptions syncOptions = new SyncService.SyncOptions(value, false, SyncService.SyncType.FOREGROUND, false);
        SyncService.startSync(null, syncOptions, "startForegroundSync");
    }

}
