/*
 * Turns raw press, move and release samples into a filtered list of points and renders them as a
 * chain of quadratic curves. Samples pass a distance check and an optional StrokeSmoother into a
 * Pointillizer built with this builder as its target; stored points are x, y, width triples in a
 * growing float array. appendToPath draws only points added since its previous call and reports
 * their area and timing, while toShape rebuilds the whole list as a Stroke. A negative pointCount
 * marks a completed stroke, and close stops input and incremental drawing.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PathSegment;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.Pointillizer;
import com.evernote.eninkcontrol.mutitouch.PointillizerTarget;
import app.ink.StrokeSmoother;
import logging.Logger2;

public class StrokeBuilder implements PointillizerTarget {
    /**
     * Set by close; press, move and release are then ignored and appendToPath draws only on
     * restart.
     */
    private boolean closed;
    /**
     * Box around every stored point, kept by writePoint and used by intersects.
     */
    PURectF bounds;
    /**
     * Last quadratic control point, mirrored through each new point to get the next curve's
     * control.
     */
    float ctrlX;
    float ctrlY;
    /**
     * Floats of points already emitted by appendToPath; always a multiple of 3.
     */
    int drawnCount;
    Pointillizer filter;
    /**
     * Start time of the next reported segment: the first accepted sample, then the end time of
     * each previous appendToPath.
     */
    long flushTime;
    public float halfWidth;
    float lastX;
    float lastY;
    long lastTime;
    public float maxWidth;
    public IntPoint model;
    /**
     * Floats used in points, three per point; completeStroke negates it, so 12 means four open
     * points and -15 five points ending the stroke.
     */
    int pointCount;
    float[] points;
    boolean smoothing;
    StrokeSmoother smoother;

    public static class StrokeSegment {
        public float[] points;
        public long startTime;
        public long endTime;

        public boolean isEmpty() {
            return this.points == null || this.points.length == 0;
        }

        public void set(float[] points, long startTime, long endTime) {
            this.points = points;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * model is a new IntPoint built from pen, whose col gives toShape its color; the smoother is
     * created only when smoothing is on, since filterPoint uses it only then.
     */
    public StrokeBuilder(IntPoint pen, float halfWidth, boolean smoothing, float scale) {
        this.bounds = new PURectF();
        new PURectF();
        this.points = null;
        this.pointCount = 0;
        this.drawnCount = 0;
        this.smoothing = true;
        this.lastX = -100.0f;
        this.lastY = -100.0f;
        this.lastTime = 0;
        this.flushTime = 0;
        this.closed = false;
        this.model = new IntPoint(pen);
        this.filter = new Pointillizer(this, this.model, scale);
        this.maxWidth = 0.0f;
        this.halfWidth = halfWidth;
        this.smoothing = smoothing;
        if (smoothing) {
            this.smoother = new StrokeSmoother();
        }
    }

    /**
     * Stores one point at pointCount without advancing it; callers add 3 or negate the count
     * afterwards. It also grows bounds and maxWidth.
     */
    private void writePoint(float x, float y, float width) {
        if (this.points == null) {
            this.points = new float[3000];
        } else {
            int count = this.pointCount;
            // Storage starts at 3000 floats and grows to 3000 past the current count, e.g. at
            // pointCount 2997 it becomes 5997 floats.
            if (count + 3 >= this.points.length) {
                float[] grown = new float[(count + 3000)];
                System.arraycopy(this.points, 0, grown, 0, this.pointCount);
                this.points = grown;
            }
        }
        if (this.pointCount == 0) {
            this.bounds.set(x, y, x, y);
        } else {
            this.bounds.union(x, y);
        }
        this.points[this.pointCount] = x;
        this.points[this.pointCount + 1] = y;
        this.points[this.pointCount + 2] = width;
        if (this.maxWidth < width) {
            this.maxWidth = width;
        }
    }

    private void filterPoint(float x, float y, long time, boolean force) {
        double speed;
        // Unforced samples within 3 units of the last accepted one on both axes are dropped; press
        // and release are forced, so they are always accepted.
        if (force || Math.abs(x - this.lastX) > 3.0f || Math.abs(y - this.lastY) > 3.0f) {
            if (this.lastTime == 0) {
                speed = 0.0d;
            } else {
                // Distance times 1000 over elapsed time plus one, which keeps a zero interval from
                // dividing by zero; e.g. 30 units in 9 time units gives 1000 * 30 / 10 = 3000. The
                // first sample, with lastTime 0, gets speed 0.
                speed = 1000.0d * (Math.sqrt((double) (((y - this.lastY) * (y - this.lastY)) + ((x - this.lastX) * (x - this.lastX)))) / ((double) (time - this.lastTime + 1)));
            }
            if (!this.smoothing) {
                this.filter.addSample(x, y, speed);
            } else if (!force || this.pointCount < 1) {
                int count = 1;
                if (this.pointCount < 1) {
                    this.smoother.startStroke(x, y, (float) speed);
                } else {
                    count = this.smoother.smoothPoint(x, y);
                }
                for (int i = 0; i < count; i++) {
                    this.filter.addSample(this.smoother.newX[i], this.smoother.newY[i], this.smoother.newP[i]);
                }
            } else {
                this.filter.addSample(x, y, speed);
            }
            this.lastX = x;
            this.lastY = y;
            this.lastTime = time;
            // Only the first accepted sample sets flushTime here; once it is positive,
            // appendToPath keeps it in step with lastTime.
            if (this.flushTime <= 0) {
                this.flushTime = time;
            }
        }
    }

    /**
     * Rejected once completeStroke has made pointCount negative.
     */
    public void addPoint(float x, float y, float width) {
        if (this.pointCount < 0) {
            Logger2.log("=========== addPoint: trying to add point to closed stroke");
            return;
        }
        writePoint(x, y, width);
        this.pointCount += 3;
    }

    /**
     * Adds to path only points not yet drawn, or all of them on restart, and reports what it drew:
     * dirtyRect gets the covered area inflated by halfWidth, and segment gets the x, y pairs from
     * the starting point through the last drawn one, with flushTime and lastTime. Nothing is drawn
     * below two points, and a closed builder draws only on restart.
     */
    public void appendToPath(Path path, boolean restart, PURectF dirtyRect, StrokeSegment segment) {
        int needsMove;
        int start;
        int count;
        boolean completed;
        if (dirtyRect != null) {
            dirtyRect.setEmpty();
        }
        if (!this.closed || restart) {
            if (restart) {
                this.drawnCount = 0;
            }
            if (this.pointCount < 0) {
                completed = true;
                count = -this.pointCount;
            } else {
                count = this.pointCount;
                completed = false;
            }
            if (count >= 6) {
                start = this.drawnCount;
                try {
                    // The first call draws the opening straight line between the first two points.
                    if (start < 6) {
                        path.moveTo(this.points[0], this.points[1]);
                        path.lineTo(this.points[3], this.points[4]);
                        if (dirtyRect != null) {
                            dirtyRect.set(this.points[0], this.points[1], this.points[0], this.points[1]);
                            dirtyRect.union(this.points[3], this.points[4]);
                        }
                        this.drawnCount = 6;
                        needsMove = 0;
                    } else {
                        // A later call may pass a fresh path, so drawing resumes with a moveTo at
                        // the last drawn point.
                        needsMove = 1;
                    }
                    if (this.drawnCount < 12 && count >= 12) {
                        if (needsMove != 0) {
                            path.moveTo(this.points[3], this.points[4]);
                            if (dirtyRect != null) {
                                dirtyRect.set(this.points[3], this.points[4], this.points[3], this.points[4]);
                            }
                            needsMove = 0;
                        }
                        // The first curve uses the third point as control and ends at the fourth;
                        // that control seeds ctrlX and ctrlY.
                        path.quadTo(this.points[9 - 3], this.points[10 - 3], this.points[12 - 3], this.points[13 - 3]);
                        if (dirtyRect != null) {
                            dirtyRect.union(this.points[9 - 3], this.points[10 - 3]);
                            dirtyRect.union(this.points[12 - 3], this.points[13 - 3]);
                        }
                        this.ctrlX = this.points[9 - 3];
                        this.ctrlY = this.points[10 - 3];
                        this.drawnCount = 12;
                    }
                    // A completed stroke of exactly three points ends with a straight line to its
                    // last point.
                    if (completed && this.drawnCount == 6 && count == 9) {
                        if (needsMove != 0) {
                            path.moveTo(this.points[3], this.points[4]);
                            if (dirtyRect != null) {
                                dirtyRect.set(this.points[3], this.points[4], this.points[3], this.points[4]);
                            }
                        }
                        path.lineTo(this.points[6], this.points[7]);
                        if (dirtyRect != null) {
                            dirtyRect.union(this.points[6], this.points[7]);
                        }
                        this.drawnCount = 9;
                    }
                    int from = this.drawnCount;
                    // Below 12 the stroke is still too short for the first curve.
                    if (from >= 12 && from + 3 <= count) {
                        if (completed) {
                            // A completed stroke keeps its final point out of the curve loop so a
                            // straight line can reach it below.
                            count -= 3;
                        }
                        if (needsMove != 0) {
                            path.moveTo(this.points[from + -3], this.points[from + -2]);
                            if (dirtyRect != null) {
                                dirtyRect.union(this.points[from + -3], this.points[from + -2]);
                            }
                        }
                        int index = from;
                        while (index <= count + -3) {
                            // Each control mirrors the previous control through the previous
                            // point, e.g. control (6, 8) and point (10, 10) give (14, 12). Five
                            // open points drawn from scratch give line p0 to p1, curve to p3, one
                            // mirrored curve to p4, ending with drawnCount 15.
                            this.ctrlX = (this.points[index + -3] * 2.0f) - this.ctrlX;
                            this.ctrlY = (2.0f * this.points[index + -2]) - this.ctrlY;
                            path.quadTo(this.ctrlX, this.ctrlY, this.points[index + 0], this.points[index + 1]);
                            if (dirtyRect != null) {
                                dirtyRect.union(this.ctrlX, this.ctrlY);
                                dirtyRect.union(this.points[index + 0], this.points[index + 1]);
                            }
                            this.drawnCount += 3;
                            index += 3;
                        }
                        // Six completed points (pointCount -18): the loop stops at p4 with
                        // drawnCount 15, then a line reaches p5 and drawnCount becomes 18.
                        if (completed && this.drawnCount <= count) {
                            path.lineTo(this.points[this.drawnCount + 0], this.points[this.drawnCount + 1]);
                            if (dirtyRect != null) {
                                dirtyRect.union(this.points[this.drawnCount + 0], this.points[this.drawnCount + 1]);
                            }
                            this.drawnCount += 3;
                        }
                    }
                    if (segment != null) {
                        float[] drawn = null;
                        if (this.drawnCount - 3 >= start) {
                            // Two floats per point drawn since start, e.g. start 0 and drawnCount
                            // 15 give 10 floats for five points; with nothing drawn since start,
                            // segment receives null.
                            drawn = new float[(((this.drawnCount - start) / 3) * 2)];
                            int out = 0;
                            int src = start;
                            while (src < this.drawnCount - 2) {
                                int next = out + 1;
                                drawn[out] = this.points[src];
                                drawn[next] = this.points[src + 1];
                                src += 3;
                                out = next + 1;
                            }
                        }
                        segment.set(drawn, this.flushTime, this.lastTime);
                    }
                    // The next reported segment begins where this one ended.
                    this.flushTime = this.lastTime;
                    if (dirtyRect != null && !dirtyRect.isUnset()) {
                        dirtyRect.inset(-this.halfWidth, -this.halfWidth);
                    }
                } catch (Throwable error) {
                    if (segment != null) {
                        float[] drawn = null;
                        if (this.drawnCount - 3 >= start) {
                            drawn = new float[(((this.drawnCount - start) / 3) * 2)];
                            int out = 0;
                            int src = start;
                            while (src < this.drawnCount - 2) {
                                int next = out + 1;
                                drawn[out] = this.points[src];
                                drawn[next] = this.points[src + 1];
                                src += 3;
                                out = next + 1;
                            }
                        }
                        segment.set(drawn, this.flushTime, this.lastTime);
                    }
                    this.flushTime = this.lastTime;
                    if (dirtyRect != null && !dirtyRect.isUnset()) {
                        dirtyRect.inset(-this.halfWidth, -this.halfWidth);
                    }
                    throw error;
                }
            }
        }
    }

    /**
     * Stored points remain, so toShape and getBounds still work after closing.
     */
    public void close() {
        this.closed = true;
    }

    /**
     * Builds a Stroke with the layout appendToPath draws: move and line for the first two points,
     * a curve from the third and fourth, one reflected curve per further point, and a closing line
     * for a completed stroke; null below two points.
     */
    public Stroke toShape() {
        int count;
        int completed;
        if (this.pointCount < 0) {
            count = -this.pointCount;
            completed = 1;
        } else {
            count = this.pointCount;
            completed = 0;
        }
        if (count < 6) {
            return null;
        }
        Stroke stroke = Stroke.create(this.halfWidth, this.model.col);
        stroke.appendSegment(PathSegment.moveTo(this.points[0], this.points[1], this.points[2], 0));
        stroke.appendSegment(PathSegment.lineTo(this.points[3], this.points[4], this.points[5], 0));
        if (count >= 12) {
            stroke.appendSegment(PathSegment.curveTo(this.points[9], this.points[10], this.points[6], this.points[7], this.points[11], 0));
            if (15 <= count) {
                // As in appendToPath, the last point of a completed stroke is left for the closing
                // line; e.g. pointCount -18 curves through p4 and adds a line to p5.
                if (completed != 0) {
                    count -= 3;
                }
                int last = 12;
                int index = 12;
                while (index <= count + -3) {
                    stroke.appendSegment(PathSegment.curveReflected(this.points[index + 0], this.points[index + 1], this.points[index + 2], 0));
                    index += 3;
                    last += 3;
                }
                if (completed != 0 && last <= count) {
                    stroke.appendSegment(PathSegment.lineTo(this.points[last + 0], this.points[last + 1], this.points[last + 2], 0));
                }
            }
        } else if (completed != 0 && count == 9) {
            stroke.appendSegment(PathSegment.lineTo(this.points[6], this.points[7], this.points[8], 0));
        }
        return stroke;
    }

    /**
     * Recomputes a box from stored points, all of them or only those already drawn; null below two
     * points, and widths are not added.
     */
    public PURectF getBounds(boolean drawnOnly) {
        int count;
        if (drawnOnly) {
            count = this.drawnCount;
        } else {
            count = Math.abs(this.pointCount);
        }
        if (count < 6) {
            return null;
        }
        PURectF rect = new PURectF(this.points[0], this.points[1], this.points[0], this.points[1]);
        for (int i = 3; i < count; i += 3) {
            rect.union(this.points[i + 0], this.points[i + 1]);
        }
        return rect;
    }

    /**
     * Returns false for fewer than one point and also for a completed stroke, whose pointCount is
     * negative.
     */
    public boolean getLastPoint(float[] out) {
        if (out == null || this.pointCount < 3) {
            return false;
        }
        out[0] = this.points[this.pointCount + -3];
        out[1] = this.points[this.pointCount + -2];
        return true;
    }

    /**
     * Inflates a copy of bounds by halfWidth so the stroke's thickness counts, leaving bounds
     * unchanged.
     */
    public boolean intersects(PURectF rect) {
        RectF rectF = new PURectF(this.bounds);
        rectF.inset(-this.halfWidth, -this.halfWidth);
        return RectF.intersects(rect, rectF);
    }

    public void addPoint(PUPointF point, float width) {
        addPoint(point.x, point.y, width);
    }

    /**
     * Appends the final point and negates the new count, e.g. 12 becomes -15; needs at least one
     * earlier point, and afterwards addPoint refuses further points.
     */
    public void completeStroke(PUPointF point, float width) {
        float x = point.x;
        float y = point.y;
        if (this.pointCount <= 0) {
            Logger2.log("=========== addPoint: trying to complete to closed or empty stroke");
            return;
        }
        writePoint(x, y, width);
        this.pointCount = -(this.pointCount + 3);
    }

    /**
     * Feeds the last sample forced, then tells the filter to finish.
     */
    public void release(float x, float y, long time) {
        if (!this.closed) {
            filterPoint(x, y, time, true);
            this.filter.finish();
        }
    }

    public void move(float x, float y, long time) {
        if (!this.closed) {
            filterPoint(x, y, time, false);
        }
    }

    /**
     * Forced so the first sample is kept whatever its distance from lastX and lastY.
     */
    public void press(float x, float y, long time) {
        if (!this.closed) {
            filterPoint(x, y, time, true);
        }
    }
}
