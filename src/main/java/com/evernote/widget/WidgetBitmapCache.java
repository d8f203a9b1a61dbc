package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The widgets' note thumbnails in memory, by note guid: the list factory fills it, a finished thumbnail drops its
 * entry, and the app empties it when its UI is hidden.
 */
public final class WidgetBitmapCache {

    private static LruCache<String, Bitmap> cache;

    private WidgetBitmapCache() {
    }

    public static synchronized LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            // an eighth of the heap, counted in bytes
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        return cache;
    }
}
