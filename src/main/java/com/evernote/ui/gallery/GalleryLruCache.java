/*
 * An LRU cache whose entries are weighed in bytes, so the size passed to the constructor is a byte
 * budget rather than an entry count.
 */
package com.evernote.ui.gallery;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import logging.Logger2;

public class GalleryLruCache extends LruCache {
    static {
        Logger2.forClass(GalleryLruCache.class);
    }


    public GalleryLruCache(int i) {
        super(i);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        Integer num = (Integer) key;
        Bitmap bitmap = (Bitmap) value;
        // For example, a bitmap with 400 bytes per row and 100 rows weighs 40000; a null value
        // weighs nothing. Any key that is not an Integer throws at the cast.
        return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }
}
