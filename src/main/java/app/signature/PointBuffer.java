/*
 * Growable float array where count tracks the used slots and values may be longer. The add methods
 * append groups of 2, 3 or 4 values, growing the array when the next group would not fit, and trim
 * or copyRange hand out exactly the used part.
 */
package app.signature;

import android.graphics.PointF;

/**
 * Growable buffer of float values, such as point coordinates
 */
public class PointBuffer {
    public float[] values;
    int growBy;
    int count = 0;

    public PointBuffer(int initialSize, int growEachBy) {
        values = new float[initialSize];
        growBy = growEachBy;
    }

    public void clear() {
        count = 0;
    }

    public void ensureCapacity(int extraCapacity) {
        // Grows from the current length, not from count, and copies only the used prefix; a
        // non-positive extraCapacity does nothing.
        int newMin = values.length+extraCapacity;
        if(newMin>values.length) {
            float newValues[] = new float[newMin];
            if (count>0)
                System.arraycopy(values, 0, newValues, 0, count);
            values = newValues;
        }
    }

    public float[] copyRange(int start, int end) {
        if(end<0)
            end = count;
        // end is exclusive and a negative end means count; an empty buffer or an empty or
        // out-of-range span gives null.
        if(count==0 || start<0 || end>count || start>=end)
            return null;
        float[] copy = new float[end-start];
        System.arraycopy(values, start, copy, 0, end-start);
        return copy;
    }

    public void addPair(float v1, float v2) {
        if(count+2>values.length)
            ensureCapacity(growBy+2);
        values[count++] = v1;
        values[count++] = v2;
    }

    public void addTriple(float v1, float v2, float v3) {
        if(count+3>values.length)
            ensureCapacity(growBy+3);
        values[count++] = v1;
        values[count++] = v2;
        values[count++] = v3;
    }

    public void addQuad(float v1, float v2, float v3, float v4) {
        if(count+4>values.length)
            ensureCapacity(growBy+4);
        values[count++] = v1;
        values[count++] = v2;
        values[count++] = v3;
        values[count++] = v4;
    }

    public void addPoint(PointF point, float thickness) {
        addTriple(point.x, point.y, thickness);
    }

    public int size() {
        return count;
    }

    /**
     * Cut unused buffer trailer
     */
    public PointBuffer trim() {
        // Returns this for chaining; an empty buffer keeps its array.
        if(count>0 && count!=values.length) {
            float newValues[] = new float[count];
            System.arraycopy(values, 0, newValues, 0, count);
            values = newValues;
        }
        return this;
    }
}
