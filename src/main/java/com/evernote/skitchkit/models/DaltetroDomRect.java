/*
 * Stores a rectangle as origin plus width and height, and converts to and from Android's
 * edge-based RectF and Rect by adding or subtracting the size. Right and bottom are derived, never
 * stored, so changing x moves the whole rect while changing width moves only the right edge.
 */
package com.evernote.skitchkit.models;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * A rectangle in document coordinates: origin plus size.
 */
public class DaltetroDomRect implements Serializable {
    private float x;
    private float y;
    private float width;
    private float height;

    public DaltetroDomRect() {
    }

    public DaltetroDomRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public DaltetroDomRect(DaltetroDomRect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public DaltetroDomRect(RectF rect) {
        // RectF keeps edges, so the size is computed: left 10 and right 40 give width 30.
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public DaltetroDomRect(Rect rect) {
        this(rect.left, rect.top, rect.width(), rect.height());
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public RectF getRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    /** The rectangle rounded outward to whole units. */
    public Rect getRect() {
        Rect rect = new Rect();
        // roundOut floors left and top and ceils right and bottom, so origin (0.5, 0.5) with size
        // 2 by 2, whose far edges are at 2.5, becomes Rect (0, 0, 3, 3).
        getRectF().roundOut(rect);
        return rect;
    }

    /** Whether the rect has the same edges as this one, each rounded to whole units. */
    public boolean roundedEquals(RectF rect) {
        // Compares edges, not sizes, after rounding each one: x 10.4 with width 20.3 gives right
        // 30.7, which rounds to 31 and matches a RectF whose right is 30.6.
        return Math.round(x) == Math.round(rect.left) && Math.round(y) == Math.round(rect.top)
                && Math.round(getRight()) == Math.round(rect.right) && Math.round(getBottom()) == Math.round(rect.bottom);
    }

    /**
     * Overwrites all four fields, taking the RectF's left and top as the origin and its edge
     * differences as the size.
     */
    public void set(RectF rect) {
        x = rect.left;
        y = rect.top;
        width = rect.width();
        height = rect.height();
    }
}
