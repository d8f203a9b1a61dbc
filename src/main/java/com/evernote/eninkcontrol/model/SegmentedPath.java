package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

import app.signature.PointBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A closed polygon in page units, used as an eraser or lasso region. Its edges are kept in
 * horizontal bands (rows) across the bounds, each row holding every edge whose vertical span meets
 * it as x1, y1, x2, y2 quadruples, so an edge may sit in several rows.
 */
public class SegmentedPath {
    private static final int ROW_COUNT = 16;
    private static final int CIRCLE_STEPS = 24;

    public final PURectF bounds = new PURectF();
    public final PointBuffer[] rows = new PointBuffer[ROW_COUNT];
    private float rowHeight;

    /** Where a stroke segment crosses the edge (sx1, sy1)-(sx2, sy2). */
    public class CrossPoint extends PointF {
        public final float sx1;
        public final float sy1;
        public final float sx2;
        public final float sy2;

        public CrossPoint(PointF point, float sx1, float sy1, float sx2, float sy2) {
            super(point.x, point.y);
            this.sx1 = sx1;
            this.sy1 = sy1;
            this.sx2 = sx2;
            this.sy2 = sy2;
        }
    }

    private SegmentedPath(float[] xy, int count) {
        for (int i = 0; i < count; i++) {
            bounds.union(xy[2 * i], xy[2 * i + 1]);
        }
        rowHeight = bounds.height() / ROW_COUNT;
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            addEdge(xy[2 * i], xy[2 * i + 1], xy[2 * j], xy[2 * j + 1]);
        }
    }

    private void addEdge(float x1, float y1, float x2, float y2) {
        int first = rowIndex(Math.min(y1, y2));
        int last = rowIndex(Math.max(y1, y2));
        for (int row = first; row <= last; row++) {
            if (rows[row] == null) {
                rows[row] = new PointBuffer(16, 16);
            }
            rows[row].addQuad(x1, y1, x2, y2);
        }
    }

    /** The row holding y, clamped to the rows of the bounds. */
    public int rowIndex(float y) {
        if (rowHeight <= 0) {
            return 0;
        }
        int row = (int) ((y - bounds.top) / rowHeight);
        return Math.max(0, Math.min(ROW_COUNT - 1, row));
    }

    /** Even-odd test of a horizontal ray from (x, y) against the edges of its row. */
    public boolean contains(float x, float y) {
        if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
            return false;
        }
        PointBuffer row = rows[rowIndex(y)];
        if (row == null) {
            return false;
        }
        boolean inside = false;
        for (int i = 0; i < row.size(); i += 4) {
            float x1 = row.values[i];
            float y1 = row.values[i + 1];
            float x2 = row.values[i + 2];
            float y2 = row.values[i + 3];
            if ((y1 > y) != (y2 > y)) {
                float crossX = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                if (crossX > x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    /** The polygon through the points, closed back to the first; null for fewer than 3 points. */
    public static SegmentedPath fromPoints(List<PUPointF> points) {
        if (points == null || points.size() < 3) {
            return null;
        }
        float[] xy = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            xy[2 * i] = points.get(i).x;
            xy[2 * i + 1] = points.get(i).y;
        }
        return new SegmentedPath(xy, points.size());
    }

    /** A circle of the given radius around (x, y), as a regular polygon. */
    public static SegmentedPath fromCircle(float x, float y, float radius) {
        return new SegmentedPath(circlePoints(x, y, radius), CIRCLE_STEPS);
    }

    /**
     * The area swept by a circle moving from (x1, y1) with radius r1 to (x2, y2) with radius r2:
     * the convex hull of both circles. Null when neither circle has a positive radius.
     */
    public static SegmentedPath fromSegment(float x1, float y1, float r1, float x2, float y2, float r2) {
        if (r1 <= 0 && r2 <= 0) {
            return null;
        }
        float[] a = circlePoints(x1, y1, Math.max(r1, 0));
        float[] b = circlePoints(x2, y2, Math.max(r2, 0));
        float[][] all = new float[CIRCLE_STEPS * 2][];
        for (int i = 0; i < CIRCLE_STEPS; i++) {
            all[i] = new float[]{a[2 * i], a[2 * i + 1]};
            all[CIRCLE_STEPS + i] = new float[]{b[2 * i], b[2 * i + 1]};
        }
        float[] hull = convexHull(all);
        return new SegmentedPath(hull, hull.length / 2);
    }

    private static float[] circlePoints(float x, float y, float radius) {
        float[] xy = new float[CIRCLE_STEPS * 2];
        for (int i = 0; i < CIRCLE_STEPS; i++) {
            double angle = 2 * Math.PI * i / CIRCLE_STEPS;
            xy[2 * i] = (float) (x + radius * Math.cos(angle));
            xy[2 * i + 1] = (float) (y + radius * Math.sin(angle));
        }
        return xy;
    }

    /** Andrew's monotone chain; the hull comes back as flat x, y pairs. */
    private static float[] convexHull(float[][] points) {
        Arrays.sort(points, new Comparator<float[]>() {
            @Override
            public int compare(float[] p, float[] q) {
                return p[0] != q[0] ? Float.compare(p[0], q[0]) : Float.compare(p[1], q[1]);
            }
        });
        List<float[]> hull = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            int start = hull.size();
            for (int k = 0; k < points.length; k++) {
                float[] p = points[pass == 0 ? k : points.length - 1 - k];
                while (hull.size() >= start + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            hull.remove(hull.size() - 1);
        }
        float[] xy = new float[hull.size() * 2];
        for (int i = 0; i < hull.size(); i++) {
            xy[2 * i] = hull.get(i)[0];
            xy[2 * i + 1] = hull.get(i)[1];
        }
        return xy;
    }

    private static float cross(float[] o, float[] a, float[] b) {
        return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
    }
}
