package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A rectangle in page units. A new rectangle is unset (left above right), so the first point or
 * rectangle added by union() becomes its whole extent instead of being joined with the origin.
 */
public class PURectF extends RectF {

    public PURectF() {
        setEmpty();
    }

    public PURectF(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public PURectF(RectF rect) {
        super(rect);
    }

    /**
     * True until something has been added to the rectangle. As a dirty rect, an unset rectangle
     * stands for the whole page.
     */
    public boolean isUnset() {
        return left > right || top > bottom;
    }

    /** Makes the rectangle unset again. */
    @Override
    public void setEmpty() {
        left = Float.MAX_VALUE;
        top = Float.MAX_VALUE;
        right = -Float.MAX_VALUE;
        bottom = -Float.MAX_VALUE;
    }

    @Override
    public void union(float x, float y) {
        if (isUnset()) {
            set(x, y, x, y);
        } else {
            super.union(x, y);
        }
    }

    /** Grows the rectangle by one unit on every side. */
    public void outset() {
        inset(-1.0f, -1.0f);
    }

    /**
     * Maps the rectangle by the matrix, using points (4 floats) as scratch space. Returns false,
     * leaving the rectangle unchanged, when the matrix does not keep rectangles as rectangles.
     */
    public boolean transform(Matrix matrix, float[] points) {
        if (!matrix.rectStaysRect()) {
            return false;
        }
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = bottom;
        matrix.mapPoints(points, 0, points, 0, 2);
        set(Math.min(points[0], points[2]), Math.min(points[1], points[3]),
                Math.max(points[0], points[2]), Math.max(points[1], points[3]));
        return true;
    }
}
