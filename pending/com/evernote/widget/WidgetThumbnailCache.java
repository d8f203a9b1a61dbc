package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The note thumbnails that the list widgets show, by note guid, up to 4 MB.
 */
public final class WidgetThumbnailCache {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private WidgetThumbnailCache() {
    }

    public static LruCache<String, Bitmap> getCache() {
        return CACHE;
    }
}
