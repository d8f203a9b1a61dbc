/*
 * Mutable x/y pair in float coordinates, with conversions from Android's PointF and touch events
 * and a translate that shifts it in place.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.io.Serializable;

/**
 * A point in document coordinates.
 */
public class DaltetroDomPoint implements Serializable {
    private float x;
    private float y;

    public DaltetroDomPoint() {
    }

    public DaltetroDomPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copy constructor; a null point throws NullPointerException.
     */
    public DaltetroDomPoint(DaltetroDomPoint point) {
        this(point.x, point.y);
    }

    public DaltetroDomPoint(PointF point) {
        this(point.x, point.y);
    }

    /** The point the event touched, in view coordinates. */
    public DaltetroDomPoint(MotionEvent event) {
        this(event.getX(), event.getY());
    }

    /**
     * Moves the point in place: (2, 3) translated by (1, -1) becomes (3, 2).
     */
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Returns a new PointF on each call, so changing it does not move this point.
     */
    public PointF getPointF() {
        return new PointF(x, y);
    }
}
