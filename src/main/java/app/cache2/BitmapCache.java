/*
 * Keeps rendered page bitmaps in an in-memory LRU cache, keyed by a file's absolute path and page
 * number. The constructor sizes the cache in bytes. keyFor turns a file and page into a string
 * key, and both get and put go through it, so a lookup and a store for the same file and page
 * reach the same entry.
 */
package app.cache2;

import producer.FileBacked;

import producer.CanvasPaint;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.io.File;

public class BitmapCache {
    
    private LruCache<String, Bitmap> memoryCache;
    
    public BitmapCache(Context context) {
        File folder = context.getCacheDir();
        File diskCache = new File(folder, "pdfDiskCache.cache");
        
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // The budget is 5 × 1024 × 1024 = 5,242,880, counted in the bytes that sizeOf reports
        // rather than in entries.
        int cacheSize = 1024 * 1024 * 5;
        
        memoryCache = new LruCache<String,Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted,
                    String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // An entry weighs its row stride times its row count, which is its pixel bytes. A
                // bitmap with 4000 row bytes and 500 rows weighs 2,000,000, so two fit in the
                // budget and adding a third evicts the least recently used one.
                final int bytesPerPixel = value.getRowBytes();
                final int pixels = value.getHeight();
                return bytesPerPixel * pixels;
            }
            
        };
    }
    
    /**
     * Returns null when the file or its backing file is null. The path and page are joined with a
     * separator, so "a1" with page 2 and "a" with page 12 give different keys.
     */
    private String keyFor(CanvasPaint file, int page) {
        String result = null;
        if((file != null && ((FileBacked) file).getFile() != null)) {
            String url = ((FileBacked) file).getFile().getAbsolutePath() + "#" + page;
            // The stored key is the decimal text of the string's hash code, for example the hash
            // of "/cache/a.pdf#3".
            int hash = url.hashCode();
            result = String.valueOf(hash);
        }
        return result;
    }
    
    public Bitmap get(CanvasPaint file, int page) {
        String key = keyFor(file, page);
        return memoryCache.get(key);
    }

    public void put(CanvasPaint file, int page, Bitmap bitmap) {
        String key = keyFor(file, page);

        if(memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

}
