package com.evernote.util;

/**
 * A little "hack" to get in-out-parameters simulated in Java. Useful for methods where one
 * additional return value is needed. Return the main value and set the holder's value to the
 * second output.
 *
 * Use like this:
 *
 * {@code
 * class EvilHeapAllocator {
 *    volatile long heapspace = 256 * 1024 * 1024;     // 256 megs of memory
 *    int growTheHeapBy(int numBytes, ValueHolder<Long> previousSize) {
 *      long previous = this.heapspace;
 *      this.heapspace += numBytes;
 *      previousSize.value = previous;
 *      return 0; // yeah, we're just learning java
 *    }
 * }
 *
 * class HeapInfoCollector {
 *    void main(String[] args) {
 *      EvilHeapAllocator allocator = new EvilHeapAllocator();
 *      ValueHolder<Long> prevHeapSize = new ValueHolder<Long>(-1L);
 *      allocator.growTheHeapBy(1024 * 1024, prevHeapSize);
 *      System.out.println("The heapsize before was " + prevHeapSize.value);
 *    }
 * }
 * }
 *
 */
public class ValueHolder<T> {
    /**
     * The field is public and mutable with no synchronization. The caller reads it after the
     * callee has set it.
     */
    public T value;
    public ValueHolder(T value) {
        this.value = value;
    }
}
