package com.evernote.context;

import app.search.summaryMenuItem;

import logging.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A memory cache for related content results.
 */
public class RelatedResultCache {
    protected static final Logger2 logger = new Logger2(RelatedResultCache.class.getSimpleName(), null);

    private HashMap<String, CacheEntry> cache;

    private static final RelatedResultCache instance;

    public static RelatedResultCache getInstance() {
        return instance;
    }

    static {
        instance = new RelatedResultCache();
    }

    private RelatedResultCache() {
        cache = new HashMap<String, CacheEntry>();
    }

    /**
     * Prune the cache by scanning all the entry and removing ones older than the threshold.
     */
    private synchronized void pruneCache() {
        // Expired entries are only removed when a new result is cached, so a stale entry can stay
        // in memory until then.
        int removed = 0;
        Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().isExpired()) {
                it.remove();
                removed++;
            }
        }
        logger.debug("pruneCache - removed " + removed + " items from the cache", null);
    }

    /**
     * Add an entry to the cache.
     *
     * @param noteGuid Guid of the note.
     * @param noteUsn  Update sequence number of the note.
     * @param result   The related content result.
     */
    public synchronized void cacheRelatedResult(String noteGuid, int noteUsn, summaryMenuItem result) {
        // Always prune before adding a new entry.
        pruneCache();

        logger.debug("cacheRelatedResult - caching related result for noteGuid = " + noteGuid + ", noteUsn = " + noteUsn, null);
        // An entry for the same GUID is replaced, so only the latest USN is kept for each note.
        cache.put(noteGuid, new CacheEntry(noteUsn, result));
    }

    /**
     * Flush all the entries from the cache.
     */
    public synchronized void flushCache() {
        logger.debug("flushCache - called", null);
        cache.clear();
    }

    /**
     * Lookup the cache for entry with guid = noteGuid and usn = noteUsn. May return null if no such entry is found, or the entry is expired
     * (time passed threshold already).
     *
     * @param noteGuid Guid of the note to query.
     * @param noteUsn  Usn of the note to query.
     * @return The cached related content result.
     */
    public synchronized summaryMenuItem getCachedResult(String noteGuid, int noteUsn) {
        // This read is synchronized, like the methods that change the map, so it cannot run
        // while another thread writes.
        CacheEntry entry = cache.get(noteGuid);
        // A USN mismatch misses even before expiry; for example an entry cached at USN 10 is not
        // returned for USN 11.
        if (entry == null || !entry.isCurrentFor(noteUsn)) {
            return null;
        }
        return entry.result;
    }

    /**
     * Internal cache entry class to save the usn with a timestamp for expiration.
     */
    public static class CacheEntry {
        /**
         * The threshold after which the entry is expired.
         */
        private static final long kExpirationThreshold = 60 * 60 * 1000; // 60 minutes
        private int noteUsn;
        private long cachedAtMillis;
        protected summaryMenuItem result;

        protected CacheEntry(int noteUsn, summaryMenuItem result) {
            this.noteUsn = noteUsn;
            this.cachedAtMillis = System.currentTimeMillis();
            this.result = result;
        }

        /**
         * Determine whether this entry is expired.
         *
         * @return True if the entry age is greater than the threshold.
         */
        public boolean isExpired() {
            // Strictly greater, so an entry is still valid exactly 3,600,000 ms after it was
            // cached.
            return System.currentTimeMillis() > cachedAtMillis + kExpirationThreshold;
        }

        /**
         * Determine whether this {@link RelatedResultCache.CacheEntry} is current for the given usn. Both expiration and the usn will be
         * checked.
         *
         * @param noteUsn Usn of the note.
         * @return True if not expired and the usn equals to the cached one, false otherwise.
         */
        public boolean isCurrentFor(int noteUsn) {
            return !isExpired() && noteUsn == this.noteUsn;
        }
    }
}
