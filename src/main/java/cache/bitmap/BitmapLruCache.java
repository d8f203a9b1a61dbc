package cache.bitmap;

import android.graphics.Bitmap;
import android.util.Log;

import logging.Logger2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/*
 A least-recently-used memory cache of Bitmaps keyed by string. When trimming, it keeps a quarter of its maximum size free.
 */

public class BitmapLruCache {

  private static final Logger2 logger = new Logger2(BitmapLruCache.class.getSimpleName(), null);

  private final LinkedHashMap<String, CacheEntry> map;
  /** Current size of this cache, in the units of {@link #sizeOf2} */
  private int size;
  private int maxSize;
  /** i.e 25% size reserve */
  private int reserve = 0;
  private int putCount;
  private int evictionCount;
  private int hitCount;
  private int missCount;


  /**
   * @param maxSize for caches that store just stuff,
   *        the maximum number of units in the cache
   */
  public BitmapLruCache(int maxSize) {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    this.maxSize = maxSize;
    // Access order is true, so iteration starts with the least recently used entry.
    this.map = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true);
    // For example, maxSize 4,194,304 gives a reserve of 1,048,576.
    reserve = this.maxSize / 4; // leave at least 25% of the space free
  }

  /**
   * Returns the size of the entry for {@code key} and {@code value} in user-defined units. The default implementation
   * returns 1 so that size is the number of entries and max size is the maximum number of entries.
   * <p/>
   * <p/>
   * An entry's size must not change while it is in the cache.
   */
  protected int sizeOf2(String key, CacheEntry value) {
    return 1;
  }

  private int safeSizeOf(String key, CacheEntry value) {

    int result = sizeOf2(key, value);
    if (result < 0) {
      // A negative size would corrupt the running total, so it fails fast.
      throw new IllegalStateException("Negative size: " + key + "=" + value);
    }
    return result;

  }

  /**
   * Clear the cache, calling {@link #trimToSize2(int)} with {@code -1}.
   */
  public final void evictAll() {
    // With -1, the size is still above the limit when all entries are zero-sized, so every entry
    // is removed.
    trimToSize2(-1); // -1 will evict 0-sized elements
  }

  /**
   * @return true if entry with {@code key} exists in cache
   */
  public final boolean containsKey(String key) {

    if (key == null)
      throw new NullPointerException("key == null || value == null");

    synchronized (this) {
      if (map.containsKey(key))
        return true;
    }
    return false;

  }

  public final Bitmap get(String key) {

    if (key == null)
      throw new NullPointerException("key == null");

    CacheEntry e;
    synchronized (this) {
      e = map.get(key);
      if (e != null) {
        ++e.hits;
        ++hitCount;
        return e.bitmap;
      }
      ++missCount;
    }

    return null;

  }

  /**
   * Caches {@code value} for {@code key}. The value is moved to the head of the queue.
   *
   * @return the previous value mapped by {@code key}.
   */
  public final Bitmap put(String key, Bitmap value) {

    if (key == null)
      throw new NullPointerException("key == null");

    CacheEntry previous, newEntry = new CacheEntry();
    newEntry.bitmap = value;

    synchronized (this) {
      ++putCount;
      // Adds the new size before subtracting the replaced entry's size, so replacing a key nets
      // only the difference.
      size += safeSizeOf(key, newEntry);
      previous = map.put(key, newEntry);
      if (previous != null) {
        size -= safeSizeOf(key, previous);
      }
    }

    // Runs outside the lock; the trim re-locks on each step.
    trimToSize2(maxSize);

    if (previous == null) {
      return null;
    } else {
      return previous.bitmap;
    }
  }

  /**
   * Remove the eldest entries until the total of remaining entries is at or below the requested size minus the reserve.
   *
   * @param maxSizeKiloBytes the maximum size of the cache before returning. -1 will evict all entries.
   */
  private void trimToSize2(int maxSizeKiloBytes) {

    int bytes = 0;

    while (true) {
      String key;
      CacheEntry value;
      synchronized (this) {
        // A negative size, or a non-empty size with an empty map, means sizeOf2 returned different
        // values for the same entry.
        if (size < 0 || (map.isEmpty() && size != 0)) {
          throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
        }

        // evict element from cache
        if ((bytes != 0 || size > maxSizeKiloBytes) && !map.isEmpty()) {

          // For example, with a max of 100 and a reserve of 25, eviction stops at a size of 75 or
          // less.
          if (size > (maxSizeKiloBytes - reserve)) {

            // evict the least recently used entry, which is the first entry in the map
            Map.Entry<String, CacheEntry> toEvict = map.entrySet().iterator().next();
            key = toEvict.getKey();
            value = toEvict.getValue();

            // delete reference to and decrement size from cache
            map.remove(key);
            int s = safeSizeOf(key, value);
            size -= s;
            bytes += s;

            ++evictionCount;

          } else {
            Log.d("++++++++++trimToSize()", "GC");
            return;
          }

        } else
          return;
      }
    }

  }

  /**
   * Removes the entry for {@code key} if it exists.
   *
   * @return the previous value mapped by {@code key}.
   */
  public final CacheEntry remove(String key) {
    if (key == null) {
      throw new NullPointerException("key == null");
    }

    CacheEntry previous;
    synchronized (this) {
      previous = map.remove(key);
      if (previous != null) {
        // Subtracts the entry's size so the running total stays consistent; the caller receives
        // the whole entry.
        size -= safeSizeOf(key, previous);
      }
    }

    return previous;
  }

  @Override
  public synchronized final String toString() {
    int hitPercent = 0;
    {
      int accesses = hitCount + missCount;
      if (accesses != 0) {
        // Integer division rounds down, so 2 hits in 3 accesses reports 66.
        hitPercent = 100 * hitCount / accesses;
      }
    }

    return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount, hitPercent);
  }
}
