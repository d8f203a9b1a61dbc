package rxutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Streams kept by name for the life of the process, so that a recreated screen picks up the work that its
 * predecessor started instead of starting it again.
 */
public final class ObservableCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    private ObservableCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        return (T) CACHE.get(key);
    }

    public static void put(String key, Object stream) {
        CACHE.put(key, stream);
    }
}
