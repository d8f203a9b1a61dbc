/*
 * Frees storage by clearing cached note data older than a set number of days when free space runs
 * low, at most about once a day. All state is static and guarded by LOCK. checkAndCleanupOldNotes
 * loads the stored cleanup state on first use and then tries thresholds of 60, 30 and 15 days. It
 * stops once more than 204,800,000 bytes are free and writes back the time, the free space
 * afterwards and the last threshold through savePersistence. reloadPersistence forces a fresh read
 * of the stored state.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.MemoryUtils;

import logging.Logger2;

@SuppressLint("CommitPrefEdits")
public class CacheCleaner {

    /**
     * Day offsets tried in turn; notes older than the offset get their cache cleared.
     */
    private static final int[] DAY_OFFSET_THRESHOLDS = new int[]{
            60,
            30,
            15,
    };

    protected static final Logger2 LOG = new Logger2(CacheCleaner.class.getSimpleName(), null);
    /**
     * Guards the three static fields across loading, cleanup and saving; Java monitors are
     * reentrant, so the nested synchronized calls from checkAndCleanupOldNotes do not block
     * themselves.
     */
    protected static final Object LOCK = new Object();

    /**
     * 0 means not loaded yet; 1 marks a missing stored time or a failed load, and savePersistence
     * refuses to write either value.
     */
    private static long lastCleanupTime = 0;
    /**
     * Set to availAfter, the free space measured after the most recent pass.
     */
    private static long lastCleanupStorageOccupied = 0;
    private static int lastCleanupDayOffset = 0;

    private static void loadCleanupPersistence(boolean forceReload) {
        synchronized (LOCK) {
            // Reads only when forced or on first use; once a load sets a nonzero time, later calls
            // skip the read.
            if (forceReload || lastCleanupTime == 0) {
                try {
                    SharedPreferences prefs = AppPreferences.getAppPreferences(Evernote.getAppContext());

                    // With no stored time the default 1 makes the days since the last cleanup
                    // huge, so the first check passes the one-day gate.
                    lastCleanupTime = prefs.getLong("CLEANUP_LAST_TIME_PREFKEY", 1);
                    lastCleanupStorageOccupied = prefs.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
                    lastCleanupDayOffset = prefs.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);
                } catch (Throwable t) {
                    LOG.error("loadCleanupPersistencesIfNeeded(): error: ", t);
                    // On a failed read the time becomes 1, so the day gate is passed and a later
                    // unforced load does not retry.
                    lastCleanupTime = 1;
                }
            }
        }
    }

    public static void checkAndCleanupOldNotes(Account account) {
        synchronized (LOCK) {
            loadCleanupPersistence(false);

            try {
                long availableMem = MemoryUtils.getAvailableSpace(false);

                // COMFORT_FREE_STORAGE
                if (availableMem > 512000000L) {
                    // More than 512,000,000 bytes free: nothing is cleared and no state changes.
                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE " + "  available=" + availableMem, null);
                } else {
                    long now = System.currentTimeMillis();
                    // Whole days, truncated: 36 hours since the last cleanup gives 1, 23 hours
                    // gives 0.
                    long daysToLastCleanup = (now - lastCleanupTime) / (1000 * 60 * 60 * 24);
                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup + " availableMem=" + MemoryUtils.getAvailableSpace(true), null);

                    // Limits cleanup to at most one pass sequence per day.
                    if (daysToLastCleanup >= 1) {
                        long totalSpace = MemoryUtils.getTotalSpace();
                        long daysToAlreadyCleanedNotes;
                        // When the total is known and total plus free space is under 204,800,000
                        // bytes, start at 16 days, which exceeds only the 15-day threshold.
                        if (totalSpace > 0 && ((totalSpace + availableMem) < 204800000L)) {
                            daysToAlreadyCleanedNotes = 1 + DAY_OFFSET_THRESHOLDS[DAY_OFFSET_THRESHOLDS.length - 1];
                        } else {
                            // Otherwise the last threshold ages by the elapsed days: a last offset
                            // of 15 plus 20 days gives 35, which exceeds 30 and 15 but not 60.
                            // From the unloaded default (offset 0, time 1) all three thresholds
                            // are exceeded.
                            daysToAlreadyCleanedNotes = lastCleanupDayOffset + daysToLastCleanup;
                        }

                        LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes=" + daysToAlreadyCleanedNotes, null);

                        boolean garbageCollectionPerformed = false;
                        for (int i = 0; i < DAY_OFFSET_THRESHOLDS.length; i++) {
                            int currGcDayOffsetThreshold = DAY_OFFSET_THRESHOLDS[i];
                            if (daysToAlreadyCleanedNotes > currGcDayOffsetThreshold) {

                                long tStart = System.currentTimeMillis();
                                long availBefore = MemoryUtils.getAvailableSpace(true);

                                // Always true for the current table; a zero entry would record a
                                // pass without clearing anything.
                                if (currGcDayOffsetThreshold > 0) {
                                    // do GC
                                    try {
                                        // 24L forces long arithmetic: 60 days is 5,184,000,000 ms,
                                        // which would overflow an int.
                                        long thresholdTs = System.currentTimeMillis() - currGcDayOffsetThreshold * 24L * 3600L * 1000L;
                                        ContentValues updateValues = new ContentValues();
                                        // A failure in clearing is swallowed, and the pass is
                                        // still recorded below.
                                        ProviderCacheUtils.clearCacheOlderThan(thresholdTs, account, updateValues, null);
                                    } catch (Exception e) {
                                    }
                                }

                                long availAfter = MemoryUtils.getAvailableSpace(false);

                                // record this cleanup
                                lastCleanupTime = System.currentTimeMillis();
                                lastCleanupStorageOccupied = availAfter;
                                lastCleanupDayOffset = currGcDayOffsetThreshold;

                                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed=" + lastCleanupDayOffset + " cleared=" + (MemoryUtils.getAvailableSpace(true) - availBefore) + " for: " + (lastCleanupTime - tStart) + "ms", null);

                                // Above 204,800,000 bytes free, save and stop; otherwise go on to
                                // the next, shorter threshold.
                                if (availAfter > 204800000L) {
                                    // enough space freed
                                    savePersistence();
                                    return;
                                }
                                garbageCollectionPerformed = true;
                            }
                        }

                        // Nothing is saved when the day gate passed but no threshold was exceeded,
                        // so the same check repeats on the next call.
                        if (garbageCollectionPerformed) {
                            savePersistence();
                        }
                    }
                }
            } catch (Exception ex) {
                LOG.error("doCheckAndCleanupCacheForOlderNotes(): error", ex);
            }
        }
    }

    /**
     * Rereads even if the values are already loaded; takes LOCK through loadCleanupPersistence.
     */
    public static void reloadPersistence() {
        loadCleanupPersistence(true);
    }

    private static void savePersistence() {
        synchronized (LOCK) {
            // Never writes the sentinel values 0 and 1, so an unloaded or failed state cannot
            // overwrite stored data.
            if (lastCleanupTime == 0 || lastCleanupTime == 1) {
                return;
            }

            try {
                SharedPreferences appPrefs = AppPreferences.getAppPreferences(Evernote.getAppContext());
                // commit writes synchronously while LOCK is still held.
                appPrefs.edit()
                        .putLong("CLEANUP_LAST_TIME_PREFKEY", lastCleanupTime)
                        .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", lastCleanupStorageOccupied)
                        .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", lastCleanupDayOffset)
                        .commit();
            } catch (Throwable t) {
                LOG.error("saveCleanupPersistences(): error: ", t);
            }
        }
    }

}
