package pool;

/**
 * A fixed number of reusable entries: acquire lends a free one (making it on first use) or null
 * when all are lent out; release gives one back.
 */
public class RecyclingCache<T extends LinkedNode> {
    private final NodeProvider<T> provider;
    private final int capacity;
    private int created;
    private T free;

    RecyclingCache(NodeProvider<T> provider, int capacity) {
        this.provider = provider;
        this.capacity = capacity;
    }

    @SuppressWarnings("unchecked")
    public synchronized T acquire() {
        T entry = free;
        if (entry != null) {
            free = (T) entry.getNext();
            entry.setNext(null);
        } else if (created < capacity) {
            entry = (T) provider.createBitmapHolder();
            created++;
        } else {
            return null;
        }
        entry.setInUse(true);
        return entry;
    }

    public synchronized void release(T entry) {
        if (entry == null || !entry.isInUse()) {
            return;
        }
        entry.setInUse(false);
        entry.setNext(free);
        free = entry;
    }

    public int getCapacity() {
        return capacity;
    }
}
