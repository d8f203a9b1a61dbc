package com.evernote.skitchkit.models;

import android.graphics.PointF;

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

    public DaltetroDomPoint(DaltetroDomPoint point) {
        this(point.x, point.y);
    }

    public DaltetroDomPoint(PointF point) {
        this(point.x, point.y);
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

    public PointF getPointF() {
        return new PointF(x, y);
    }
}
