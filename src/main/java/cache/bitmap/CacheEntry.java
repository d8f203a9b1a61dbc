/*
 * Pairs a cached Bitmap with a count of hits on it through get.
 */
package cache.bitmap;

import android.graphics.Bitmap;

public class CacheEntry {

  int hits = 0;
  Bitmap bitmap;

}
