/*
 * getInstance lazily builds one shared Bitmap cache whose entries are weighed in bytes, so the
 * inherited limit trims by memory use.
 */
package cache.bitmap;

import android.graphics.Bitmap;

import logging.Logger2;

public class ThumbnailCache extends BitmapLruCache {

  private static ThumbnailCache instance;
  protected static final Logger2 logger = new Logger2(ThumbnailCache.class.getSimpleName(), null);

  public ThumbnailCache(int maxSize) {
    super(maxSize);
  }

  public synchronized static ThumbnailCache getInstance() {

    if (instance == null) {

      final int maxKiloByteSize = 4096; // maximum kilobytes of memory to store within the cache
      logger.debug("Creating snippet thumbnail cache of size kb =" + maxKiloByteSize, null);
      // 4096 * 1024 = 4,194,304 bytes, and the base class holds a quarter of that (1,048,576) free
      // when trimming.
      instance = new ThumbnailCache(maxKiloByteSize * 1024);

    }

    return instance;

  }

  @Override
  protected void finalize() {
    logger.debug("# GARBAGE COLLECTED #", null);

    try {
      super.finalize();
    } catch (Throwable t) {

    }
  }

  @Override
  protected int sizeOf2(String key, CacheEntry value) {

    Bitmap b = (value != null) ? value.bitmap : null;
    // Rows times height: for example, 400-byte rows and a height of 100 weigh 40,000.
    if (b != null) {

      // measured in bytes
      int size = b.getRowBytes() * b.getHeight();

      return size;

    } else { // bitmap doesn't exist
      return 0;
    }
  }

}
