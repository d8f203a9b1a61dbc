/*
 * A SparseArray that can be used in a for-each loop. It yields its values in ascending key order
 * and leaves out the keys.
 */
package com.evernote.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Iterator;

public class SparseArrayIterable<E> extends SparseArray<E> implements Iterable<E> {

    @NonNull
    @Override
    public Iterator<E> iterator() {
        if (size() == 0) {
            return Collections.emptyIterator();
        } else {
            return new ValueIterator<>(this);
        }
    }

    private static final class ValueIterator<E> implements Iterator<E> {

        private final SparseArray<E> sparseArray;
        private final int size;
        private int index;

        ValueIterator(SparseArray<E> sparseArray) {
            this.sparseArray = sparseArray;
            // The count is fixed when the iterator is created, and values are then read by
            // position from zero up to that count.
            this.size = sparseArray.size();
        }

        @Override
        public boolean hasNext() {
            return index < size;
        }

        @Override
        public E next() {
            E next = sparseArray.valueAt(index);
            index++;
            return next;
        }
    }
}
