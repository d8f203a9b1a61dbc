package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/**
 * A point in page units.
 */
public class PUPointF extends PointF {

    public PUPointF() {
    }

    public PUPointF(float x, float y) {
        super(x, y);
    }

    public PUPointF(PointF point) {
        super(point.x, point.y);
    }

    /**
     * The point at t along the way from this point to other: 0 gives this point, 1 gives other.
     */
    public PUPointF lerp(PointF other, double t) {
        return lerp(x, y, other.x, other.y, t);
    }

    public double distanceTo(PointF other) {
        return Math.hypot(other.x - x, other.y - y);
    }

    public static PUPointF lerp(float x1, float y1, float x2, float y2, double t) {
        return new PUPointF((float) (x1 + (x2 - x1) * t), (float) (y1 + (y2 - y1) * t));
    }
}
