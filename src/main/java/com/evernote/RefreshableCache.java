package com.evernote;

/**
 * A value fetched from the service and kept in a preference; it is fetched again once it is older than its
 * maximum age. When a fetch fails, the kept value is returned.
 */
public abstract class RefreshableCache<T> {

    private final PreferenceRegistry.Pref<T> pref;
    private final long maxAgeMs;
    private final String fetchedAtKey;

    public RefreshableCache(PreferenceRegistry.Pref<T> pref, long maxAgeMs) {
        this.pref = pref;
        this.maxAgeMs = maxAgeMs;
        this.fetchedAtKey = pref.key + "_FETCHED_AT";
    }

    /** Asks the service for the current value. */
    public abstract T fetch() throws Exception;

    public synchronized T get() {
        long fetchedAt = pref.prefs().getLong(fetchedAtKey, 0L);
        long now = System.currentTimeMillis();
        if (!pref.isSet() || now - fetchedAt >= maxAgeMs) {
            try {
                pref.set(fetch());
                pref.prefs().edit().putLong(fetchedAtKey, now).apply();
            } catch (Exception e) {
                logging.Logger2.of(RefreshableCache.class).warn("fetch of " + pref.key + " failed", e);
            }
        }
        return pref.get();
    }
}
