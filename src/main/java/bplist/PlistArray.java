/*
 * Plist array element that forwards the raw List interface to an inner list of JsonElement items.
 * The reader fills it through add, and the writer walks it through iterator and stores each item
 * as a child reference.
 */
package bplist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class PlistArray extends JsonElement implements List {
    ArrayList<JsonElement> items = new ArrayList<JsonElement>();

    public PlistArray() {
    }
    /**
     * Typed add; the raw List add(Object) below forwards here after a cast.
     */
    public boolean add(JsonElement e)
    {
        return items.add(e);
    }

    // implementing List

    @Override
    public void add(int index, Object element) {
        // Elements are cast to JsonElement, so any other type throws ClassCastException.
        items.add(index, (JsonElement) element);
    }

    @Override
    public boolean addAll(Collection c) {
        // The raw collection's elements are not cast, so items can end up holding non-JsonElement
        // values.
        return items.addAll( c);
    }

    @Override
    public void clear() {
         items.clear();

    }

    @Override
    public boolean contains(Object o) {
        return items.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return items.containsAll(c);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The writer's loop over the array uses this iterator, so items come out in insertion order.
     */
    public Iterator<JsonElement> iterator() {
        return items.iterator();
    }

    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    public ListIterator<JsonElement> listIterator() {
        return items.listIterator();
    }

    public Object remove(int index) {
        return items.remove(index);
    }

    public boolean removeAll(Collection c) {
        return items.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        return items.retainAll(c);
    }

    public Object set(int index, Object element) {
        return items.set(index, (JsonElement) element);
    }

    public int size() {
        return items.size();
    }

    public List<JsonElement> subList(int fromIndex, int toIndex) {
        return items.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return items.toArray();
    }

    public boolean addAll(int index, Collection c) {
        return items.addAll(index, c);
    }

    public ListIterator<JsonElement> listIterator(int index) {
       return items.listIterator(index);
    }

    public boolean remove(Object o) {
        return items.remove(o);
    }

    public Object[] toArray(Object[] a) {
        return items.toArray(a);
    }

    public boolean add(Object o) {
        return this.add((JsonElement) o);
    }




}
