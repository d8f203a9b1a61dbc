package cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide objects shared by key, such as the price relays that the billing screens share, so a screen opened
 * later sees the last prices fetched.
 */
public final class RxCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private RxCache() {
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }
}
