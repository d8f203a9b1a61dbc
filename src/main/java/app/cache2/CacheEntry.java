/*
 * A pool node that carries one bitmap, an in-use flag and a link to the next entry, through the
 * LinkedNode contract. setNext casts its argument, so linking anything but another CacheEntry
 * throws ClassCastException.
 */
package app.cache2;

import android.graphics.Bitmap;

import pool.LinkedNode;

public class CacheEntry implements LinkedNode {

    private boolean inUse;
    private CacheEntry next;
    private Bitmap bitmap;

    @Override
    public boolean isInUse() {
        return inUse;
    }

    @Override
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    @Override
    public Object getNext() {
        return next;
    }

    @Override
    public void setNext(Object next) {
        this.next = (CacheEntry) next;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}
