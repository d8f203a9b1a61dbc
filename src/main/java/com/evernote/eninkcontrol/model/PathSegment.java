/*
 * One drawing command of a stroke path: an operation type code, one or two points, a line width
 * and a long timestamp. The static factories fix the code: the move factories give 1, the line
 * factories 2, the curve factories 3 and curveReflected 4. isMove, isLine and isCurve test only
 * the first three. Move, line and reflected-curve segments carry only point1; only the curve
 * factories set point2.
 */
package com.evernote.eninkcontrol.model;

import java.util.Locale;

public class PathSegment {
    public PUPointF point1 = null;
    public PUPointF point2 = null;
    public int type;
    public float width;
    /**
     * Package-private, unlike the other fields; set only by the constructors here.
     */
    long timestamp;

    public PathSegment(int type, float x1, float y1, float width, long timestamp) {
        this.type = type;
        point1 = new PUPointF(x1, y1);
        point2 = null;
        this.width = width;
        this.timestamp = timestamp;
    }

    public PathSegment(int type, float x1, float y1, float x2, float y2, float width, long timestamp) {
        this.type = type;
        point1 = new PUPointF(x1, y1);
        point2 = new PUPointF(x2, y2);
        this.width = width;
        this.timestamp = timestamp;
    }

    /**
     * Builds new PUPointF objects from non-null p1 and p2 instead of keeping the caller's
     * references, and leaves a null argument null.
     */
    public PathSegment(int type, PUPointF p1, PUPointF p2, float width, long timestamp) {
        this.type = type;
        point1 = p1 != null ? new PUPointF(p1) : null;
        point2 = p2 != null ? new PUPointF(p2) : null;
        this.width = width;
        this.timestamp = timestamp;
    }

    /**
     * Each non-null point becomes a new PUPointF, so the copy's point fields are separate objects
     * from the original's.
     */
    public PathSegment(PathSegment original) {
        type = original.type;
        point1 = (original.point1 != null) ? new PUPointF(original.point1) : null;
        point2 = (original.point2 != null) ? new PUPointF(original.point2) : null;
        width = original.width;
        timestamp = original.timestamp;
    }

    public static PathSegment curveTo(float x1, float y1, float x2, float y2, float width, long timestamp) {
        PathSegment segment = new PathSegment(3, x1, y1, x2, y2, width, timestamp);
        return segment;
    }

    public static PathSegment curveToWithControls(PUPointF p1, PUPointF p2, float width, long timestamp) {
        PathSegment segment = new PathSegment(3, p1, p2, width, timestamp);
        return segment;
    }

    /**
     * Takes a single point, so point2 stays null even though the type is a curve variant.
     */
    public static PathSegment curveReflected(float x, float y, float width, long timestamp) {
        PathSegment segment = new PathSegment(4, x, y, width, timestamp);
        return segment;
    }

    public static PathSegment lineTo(float x, float y, float width, long timestamp) {
        PathSegment segment = new PathSegment(2, x, y, width, timestamp);
        return segment;
    }

    public static PathSegment lineToPoint(PUPointF point, float width, long timestamp) {
        PathSegment segment = new PathSegment(2, point, null, width, timestamp);
        return segment;
    }

    public static PathSegment moveTo(float x, float y, float width, long timestamp) {
        PathSegment segment = new PathSegment(1, x, y, width, timestamp);
        return segment;
    }

    public static PathSegment moveToPoint(PUPointF point, float width, long timestamp) {
        PathSegment segment = new PathSegment(1, point, null, width, timestamp);
        return segment;
    }

    /**
     * Type 4 matches none of isCurve, isLine or isMove.
     */
    public boolean isCurve() {
        return type == 3;
    }

    public boolean isLine() {
        return type == 2;
    }

    public boolean isMove() {
        return type == 1;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // lineTo(1, 2, 3, 5) prints as "<com.evernote.eninkcontrol.model.PathSegment: ; op = line;
        // pt1 = (1.000000, 2.000000); width = 3.000000; timestamp = 5>".
        buf.append(String.format("<%s: ; op = ", PathSegment.class.getName()));

        switch (type) {
            case 1: buf.append("move"); break;
            case 2: buf.append("line"); break;
            case 3: buf.append("curve"); break;
            case 4: buf.append("curve-reflected");
        }
        // An unknown type code adds no operation name, and a null point1 also leaves off the
        // closing ">".
        if (point1 != null && point2 != null) {
            // Locale.US keeps the decimal separator a period whatever the device locale.
            buf.append(String.format(Locale.US, "; pt1 = (%f, %f); pt2 = (%f, %f); width = %f; timestamp = %d>",
                    point1.x, point1.y, point2.x, point2.y, width, timestamp));
        } else if (point1 != null) {
            buf.append(String.format(Locale.US, "; pt1 = (%f, %f); width = %f; timestamp = %d>",
                    point1.x, point1.y, width, timestamp));
        }
        return buf.toString();
    }
}
