/*
 * Iterable view that walks a list from last element to first, using a ListIterator started at the
 * list's end; for [a, b, c] it yields c, b, a.
 */
package com.evernote.eninkcontrol.model;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReverseIterable<T> implements Iterable<T> {
    private final List<T> original;

    public ReverseIterable(List<T> original) {
        this.original = original;
    }

    @Override
    public Iterator<T> iterator() {
        final ListIterator<T> i = original.listIterator(original.size());

        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return i.hasPrevious();
            }

            @Override
            public T next() {
                return i.previous();
            }

            @Override
            public void remove() {
                // Removes the element last returned from the underlying list itself.
                i.remove();
            }
        };
    }
}
