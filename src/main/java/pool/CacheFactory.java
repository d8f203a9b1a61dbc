package pool;

/**
 * Builds recycling caches: first the provider with its capacity, then the cache over it.
 */
public final class CacheFactory {

    private CacheFactory() {
    }

    /** The provider paired with how many entries it may make. */
    public static final class SizedProvider<T extends LinkedNode> {
        final NodeProvider<T> provider;
        final int capacity;

        SizedProvider(NodeProvider<T> provider, int capacity) {
            this.provider = provider;
            this.capacity = capacity;
        }
    }

    public static <T extends LinkedNode> SizedProvider<T> createProvider(NodeProvider<T> provider, int capacity) {
        return new SizedProvider<>(provider, capacity);
    }

    public static <T extends LinkedNode> RecyclingCache<T> createCache(SizedProvider<T> provider) {
        return new RecyclingCache<>(provider.provider, provider.capacity);
    }
}
