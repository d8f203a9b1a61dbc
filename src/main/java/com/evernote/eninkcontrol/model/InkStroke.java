/*
 * Holds one ink stroke as an ordered list of path segments (move, line, quadratic curve, or curve
 * whose control point is reflected from the previous one) and converts it between that list and
 * stored forms: a little-endian binary block, an integer text trace written with an XmlSerializer,
 * and SAX parsing of that same trace element. applyTransform replaces the segments with generated
 * geometry for polylines, circles, ellipses and arrows, and keeps their defining points in
 * shapePoints so findNearest can hit-test handles. Bounds, path, vertices and hit areas are all
 * derived by walking the segments in order while carrying the last end point and last control
 * point, because a reflected curve only has meaning after the segment before it. updateBounds,
 * getBounds and intersects share the prevControl, lastPoint and tempPoint walk state, so segments
 * must be appended in drawing order for the incrementally kept bounds to stay right.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import geometry.Vector3;
import ink.xml.NestedInkHandler;
import ink.xml.SaxAttributeHelper;
import logging.Logger2;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class InkStroke extends Stroke {

    /**
     * Segments in drawing order. Type 1 is a move, 2 a line, 3 a quadratic curve whose point2 is
     * the control point, and 4 a quadratic curve whose control point is the previous control
     * reflected through the previous end point; every walk in this class reads point1 as the end
     * point.
     */
    protected List<PathSegment> commands;
    /**
     * Output of the stroke processor stored by setLength and returned as-is by getPoints; clear()
     * drops it.
     */
    protected float[] samples;
    /**
     * Defining points of a generated shape, laid out per strokeType as applyTransform builds them;
     * clear() leaves this array untouched.
     */
    protected float[] shapePoints;
    /**
     * Path built lazily by getPath; only a non-empty path is cached, and clear() drops it.
     */
    protected Path cachedPath;
    /**
     * Running mean of segment widths computed by getPath and used as the z value of every hit
     * area.
     */
    protected float averageWidth;
    protected float fixWidth;
    protected int color;
    protected int fillColor;
    /**
     * applyTransform sets 2 to 7 for generated shapes; 11 marks a stroke whose color alpha is
     * forced to 0x7f by applyStrokeAlpha.
     */
    protected int strokeType;
    protected boolean locked;
    protected boolean closed;
    /**
     * Union of all end and control points, grown segment by segment by updateBounds and rebuilt by
     * getBounds when unset.
     */
    PURectF boundingRect;
    /**
     * Scratch rectangle reused by every segmentIntersectsRect call.
     */
    private PURectF tempRect;
    /**
     * Walk state: control point of the latest curve, needed to reflect the next type 4 segment;
     * after a reflected curve it refers to tempPoint.
     */
    private PUPointF prevControl;
    /**
     * Walk state: end point of the latest segment visited.
     */
    private PUPointF lastPoint;
    /**
     * Scratch point that receives each reflected control point.
     */
    private PUPointF tempPoint;

    /**
     * Creates an empty stroke with the given fixed width and color; every other field starts at
     * its default.
     */
    protected InkStroke(float fixWidth, int color) {
        super();
        this.commands = new ArrayList<>();
        this.samples = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.averageWidth = 0.0F;
        this.fixWidth = 0.0F;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.locked = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tempRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.tempPoint = new PUPointF();
        this.fixWidth = fixWidth;
        this.color = color;
    }

    /**
     * Extends boundingRect by one segment, using the prevControl and lastPoint left by the
     * previous call, so segments must be fed in drawing order. A type 3 curve adds its control
     * point; a type 4 curve adds the reflected control 2 * last - prevControl, e.g. last (10,10)
     * and previous control (8,6) give (12,14). Each segment that is not cut short below then adds
     * its end point.
     */
    private void updateBounds(PathSegment segment) {
        int type = segment.type;
        if (type != 3) {
            if (type == 4) {
                PointF control = this.prevControl;
                // A reflected curve with no earlier control point cannot be placed; the bounds and
                // walk state are reset and its end point is not added.
                if (control == null) {
                    this.boundingRect.setEmpty();
                    this.prevControl = null;
                    this.lastPoint = null;
                    return;
                }

                PointF reflected = this.tempPoint;
                PointF last = this.lastPoint;
                reflected.set(last.x * 2.0F - control.x, last.y * 2.0F - control.y);
                PUPointF point = this.tempPoint;
                // The reflected point becomes the control for the next reflection; because it
                // lives in tempPoint, the next type 4 segment reads and overwrites the same
                // object, which works since set() receives values already computed.
                this.prevControl = point;
                this.boundingRect.union(point.x, point.y);
            }
        } else {
            PUPointF control = segment.point2;
            this.prevControl = control;
            this.boundingRect.union(control.x, control.y);
        }

        PUPointF end = segment.point1;
        this.lastPoint = end;
        this.boundingRect.union(end.x, end.y);
        // A single point or a purely horizontal or vertical run gives zero width or height;
        // growing right and bottom by 1e-4 keeps isEmpty() false for such strokes.
        if (this.boundingRect.isEmpty()) {
            PURectF rect = this.boundingRect;
            rect.right += 1.0E-4F;
            rect.bottom += 1.0E-4F;
        }

    }

    /**
     * Decodes the binary path block as a series of groups, each a 32-bit little-endian header
     * followed by float records, until the buffer is used up. Move, line and reflected-curve
     * records are three floats (x, y, width); curve records are five (end x, end y, control x,
     * control y, width). The header's prefix picks a fixed lead-in, the body repeats one record
     * kind repeatCount times, and the suffix adds one closing line or curve.
     */
    private List<PathSegment> decodeCommands(byte[] cmds) {
        ArrayList<PathSegment> list = new ArrayList<>();
        // wrap() starts at position 0, so the capacity is the whole array and the loop stops
        // exactly at its end.
        ByteBuffer buffer = ByteBuffer.wrap(cmds).order(ByteOrder.LITTLE_ENDIAN);
        int capacity = buffer.capacity();
        try {
            while (buffer.position() < capacity) {
                // header: prefix (3 bits), body (3 bits), suffix (2 bits), repeat count (24 bits)
                int header = buffer.getInt();
                int prefix = header >> 29 & 7;
                int body = header >> 26 & 7;
                int suffix = header >> 24 & 3;
                // Example header 0x49000003: prefix 2, body 2, suffix 1, count 3, decoding to
                // move, line, curve, three lines and a closing line.
                int repeatCount = header & 16777215;
                // A prefix of 0 or above 5 reads nothing before the body.
                if (prefix == 1) {
                    list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                } else if (prefix == 2) {
                    list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.lineTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                            buffer.getFloat(), buffer.getFloat(), 0L));
                } else if (prefix == 3) {
                    list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                            buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                            buffer.getFloat(), buffer.getFloat(), 0L));
                } else if (prefix == 4) {
                    list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                            buffer.getFloat(), buffer.getFloat(), 0L));
                } else if (prefix == 5) {
                    list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                    list.add(PathSegment.lineTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                }

                if (repeatCount > 0) {
                    if (body == 1) {
                        for (int index = 0; index < repeatCount; index++) {
                            list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                        }
                    } else if (body == 2) {
                        for (int index = 0; index < repeatCount; index++) {
                            list.add(PathSegment.lineTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                        }
                    } else if (body == 3) {
                        for (int index = 0; index < repeatCount; index++) {
                            list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                                    buffer.getFloat(), buffer.getFloat(), 0L));
                        }
                    } else if (body == 4) {
                        for (int index = 0; index < repeatCount; index++) {
                            list.add(PathSegment.curveReflected(buffer.getFloat(), buffer.getFloat(),
                                    buffer.getFloat(), 0L));
                        }
                    } else if (body == 5) {
                        // mixed body: every command is preceded by its own type byte
                        for (int index = 0; index < repeatCount; index++) {
                            // A type byte outside 1 to 4 adds nothing and reads no floats, so the
                            // next byte is taken as the following type.
                            byte kind = buffer.get();
                            if (kind == 1) {
                                list.add(PathSegment.moveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                            } else if (kind == 2) {
                                list.add(PathSegment.lineTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                            } else if (kind == 3) {
                                list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                                        buffer.getFloat(), buffer.getFloat(), 0L));
                            } else if (kind == 4) {
                                list.add(PathSegment.curveReflected(buffer.getFloat(), buffer.getFloat(),
                                        buffer.getFloat(), 0L));
                            }
                        }
                    }
                }

                // A suffix of 0 or 3 adds nothing.
                if (suffix == 1) {
                    list.add(PathSegment.lineTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), 0L));
                } else if (suffix == 2) {
                    list.add(PathSegment.curveTo(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(),
                            buffer.getFloat(), buffer.getFloat(), 0L));
                }
            }
        } catch (Exception exception) {
            Logger2.log("============= decodeCommandsFromBase64String(): exception while decoding");
            // Any read past the end of the buffer drops everything decoded so far, so callers get
            // either a full list or an empty one.
            list.clear();
        }

        return list;
    }

    /**
     * Returns the first point, not the nearest, among the x,y pairs from start up to end whose
     * distance to (x, y) is under tolerance + 0.01; out receives its x, y and that distance.
     */
    private static boolean findNearPoint(float x, float y, float tolerance, float[] points, int start, int end, float[] out) {
        float limit = tolerance + 0.01F;

        for (; start < end; start += 2) {
            float pointX = points[start];
            float pointY = points[start + 1];
            float distance = (float) Math.hypot(pointX - x, pointY - y);
            if (distance < limit) {
                out[0] = pointX;
                out[1] = pointY;
                out[2] = distance;
                return true;
            }
        }

        return false;
    }

    /**
     * Like findNearPoint but tests the midpoints of consecutive pairs, e.g. pairs (0,0) and (4,0)
     * give the midpoint (2,0). With wrapAround the edge from the last pair back to the first is
     * also tested, which closes an outline.
     */
    private static boolean findNearMidpoint(float x, float y, float tolerance, float[] points, int start, int end, float[] out, boolean wrapAround) {
        float prevX = points[start];
        int startY = start + 1;
        float prevY = points[startY];
        float limit = tolerance + 0.01F;
        int index = start + 2;

        while (index < end) {
            float pointX = points[index];
            float pointY = points[index + 1];
            float midX = (prevX + pointX) / 2.0F;
            float midY = (prevY + pointY) / 2.0F;
            float distance = (float) Math.hypot(midX - x, midY - y);
            if (distance < limit) {
                out[0] = midX;
                out[1] = midY;
                out[2] = distance;
                return true;
            }

            index += 2;
            prevX = pointX;
            prevY = pointY;
        }

        // After the loop prevX and prevY hold the last pair, so this is the midpoint of the
        // closing edge.
        if (wrapAround) {
            float distance = (float) Math.hypot((points[start] + prevX) / 2.0F - x, (points[startY] + prevY) / 2.0F - y);
            if (distance < limit) {
                out[0] = (points[start] + prevX) / 2.0F;
                out[1] = (points[startY] + prevY) / 2.0F;
                out[2] = distance;
                return true;
            }
        }

        return false;
    }

    // Alternating on-curve and control points of a closed polygon approximating a circle around the origin.
    private float[] buildPolygon(float radius, int count) {
        // Splits the circle into count arcs of 2 * step each. On-curve points lie on the circle at
        // even multiples of step; control points lie at odd multiples and at radius / cos(step),
        // where the tangents at the neighbouring on-curve points meet. For count 10, step is 18
        // degrees and the control radius is about 1.0515 times the radius.
        double step = Math.PI / count;
        double inner = radius;
        double outer = inner / Math.cos(step);
        int last = count * 4;
        // Layout is on-curve, control, on-curve, control, ... plus two floats repeating the first
        // point, so count 10 gives 42 floats.
        float[] points = new float[last + 2];

        for (int index = 0; index < count; index++) {
            int base = index * 4;
            int even = index * 2;
            double angle = even * step;
            // Angle 0 gives (0, -radius), so the outline starts straight above the center in
            // y-down coordinates and moves toward positive x.
            points[base] = (float) (Math.sin(angle) * inner);
            points[base + 1] = (float) (Math.cos(angle) * -radius);
            double controlAngle = (even + 1) * step;
            points[base + 2] = (float) (Math.sin(controlAngle) * outer);
            points[base + 3] = (float) (Math.cos(controlAngle) * -outer);
        }

        // Repeating the first point lets the last arc end where the first began.
        points[last] = points[0];
        points[last + 1] = points[1];
        return points;
    }

    /**
     * Turns buildPolygon output into a move to the first point plus one curve per control/on-curve
     * pair: for index 2, 6, 10, ... points[index] is the control and points[index + 2] the end.
     * For 42 floats that covers indices 2 to 38, ten curves, the last ending on the repeated first
     * point.
     */
    private List<PathSegment> buildCommands(float[] points, int count, float width) {
        ArrayList<PathSegment> list = new ArrayList<>();
        // If count exceeds the array length the result is empty.
        if (points.length >= count) {
            list.add(PathSegment.moveToPoint(new PUPointF(points[0], points[1]), width, 0L));

            for (int index = 2; index < count; index += 4) {
                list.add(PathSegment.curveToWithControls(new PUPointF(points[index + 2], points[index + 3]),
                        new PUPointF(points[index], points[index + 1]), width, 0L));
            }
        }

        return list;
    }

    /**
     * Keeps the RGB of a type 11 stroke but sets alpha to 0x7f; serialize writes such colors with
     * full alpha, so each load applies this again.
     */
    private void applyStrokeAlpha() {
        if (this.strokeType == 11) {
            this.color = 0x7f000000 | this.color & 16777215;
        }

    }

    @Override
    public void setWidth(float width) {
        this.fixWidth = width;
    }

    @Override
    public boolean applyTransform(int[] shape, Matrix matrix) {
        // Replaces the segments with a generated shape. shape[0] is the kind and shape[1] a count
        // or subkind, followed by integer coordinates mapped through matrix. Returns false when
        // shape has fewer than two entries or its kind or subkind is not handled; kind 4 clears
        // the stroke before its own length check.
        if (shape != null && shape.length >= 2) {
            // The mean width of the existing segments is taken before anything is cleared, so the
            // generated shape keeps the stroke's thickness; with no segments it is 0.
            int count = 0;
            float total = 0.0F;
            for (PathSegment segment : this.commands) {
                total += segment.width;
                count++;
            }

            float width;
            if (count < 1) {
                width = 0.0F;
            } else {
                width = total / count;
            }

            int kind = shape[0];
            // Kinds 1, 2 and 6 skip this block and fall through to the polyline code below.
            if (kind != 1 && kind != 2) {
                if (kind == 3) {
                    // Circle: shape[2], shape[3] are the center and shape[4] the radius, which
                    // mapRadius scales by the matrix's mean scale.
                    if (shape[1] == 3) {
                        float[] center = {shape[2], shape[3]};
                        matrix.mapPoints(center);
                        float centerX = center[0];
                        float centerY = center[1];
                        float radius = matrix.mapRadius(shape[4]);
                        this.clear();
                        // The circle's shape points are its center and the point one radius below
                        // it; findNearest type 6 recovers the radius as the distance between them.
                        // Both start at the origin, like the polygon, and get the same
                        // translation.
                        this.shapePoints = new float[]{0.0F, 0.0F, 0.0F, radius};
                        float[] polygon = this.buildPolygon(radius, 10);
                        Matrix placement = new Matrix();
                        placement.postTranslate(centerX, centerY);
                        placement.mapPoints(polygon);
                        placement.mapPoints(this.shapePoints);

                        for (PathSegment segment : this.buildCommands(polygon, polygon.length, width)) {
                            this.appendSegment(segment);
                        }

                        // fill keeps the stroke's RGB with zero alpha
                        this.fillColor = this.color & 16777215 | 0;
                        this.strokeType = 6;
                        return true;
                    }

                    // Ellipse: center shape[2], shape[3], radii shape[4], shape[5], and a
                    // direction from shape[6], shape[7]. A circle of radiusY is built, stretched
                    // along x to radiusX, rotated, then moved to the center.
                    if (shape[1] == 6) {
                        float[] center = {shape[2], shape[3]};
                        matrix.mapPoints(center);
                        float centerX = center[0];
                        float centerY = center[1];
                        float radiusX = matrix.mapRadius(shape[4]);
                        float radiusY = matrix.mapRadius(shape[5]);
                        double directionY = shape[6];
                        double directionX = shape[7];
                        this.clear();
                        float[] polygon = this.buildPolygon(radiusY, 10);
                        // Center followed by the four axis end points at radiusY; after the same
                        // stretch and rotation they become the ellipse's extremes, which
                        // findNearest type 7 scans from index 2.
                        this.shapePoints = new float[]{0.0F, 0.0F, -radiusY, 0.0F, 0.0F, -radiusY, radiusY, 0.0F, 0.0F, radiusY};
                        Matrix placement = new Matrix();
                        placement.postScale(radiusX / radiusY, 1.0F);
                        // The rotation is 90 degrees minus the direction angle; for example
                        // shape[6] = 0 and shape[7] = 1 give atan2(0, 1) = 0 and a 90 degree
                        // rotation.
                        placement.postRotate(90.0F - (float) (Math.atan2(directionY, directionX) * 180.0 / Math.PI));
                        placement.postTranslate(centerX, centerY);
                        placement.mapPoints(polygon);
                        placement.mapPoints(this.shapePoints);

                        for (PathSegment segment : this.buildCommands(polygon, polygon.length, width)) {
                            this.appendSegment(segment);
                        }

                        this.fillColor = this.color & 16777215 | 0;
                        this.strokeType = 7;
                        return true;
                    }

                    return false;
                }

                // Arrow from (shape[2], shape[3]) to (shape[4], shape[5]). The stroke is cleared
                // before the length check, so a shape with fewer than four coordinates leaves it
                // empty when false is returned.
                if (kind == 4) {
                    this.clear();
                    if (shape[1] >= 4) {
                        // These two mapped end points remain the shape points; the clear() below
                        // does not touch shapePoints.
                        matrix.mapPoints(this.shapePoints = new float[]{shape[2], shape[3], shape[4], shape[5]});
                        float[] points = this.shapePoints;
                        float startX = points[0];
                        float startY = points[1];
                        float endX = points[2];
                        float endY = points[3];
                        float dx = endX - startX;
                        float dy = endY - startY;
                        double lengthSquared = dy * dy + dx * dx;
                        float length = (float) Math.sqrt(lengthSquared);
                        float tenth = length / 10.0F;
                        float shaftLength = (float) Math.sqrt(lengthSquared);
                        float headLength = width * 2.0F + tenth * 1.1F;
                        // The head length is clamped to at most a third of the arrow.
                        headLength = Math.min(Math.max(headLength, (tenth / 6.0F + width) * 2.0F), length / 3.0F);
                        // Example: a 100-unit arrow of width 2 has tenth 10 and head 4 + 11 = 15,
                        // between the lower bound 2 * (10/6 + 2) ≈ 7.33 and the upper bound 33.3,
                        // so 15 stays; the head base sits at 100 - 0.985 * 15 ≈ 85.2 and each barb
                        // 3.75 off the shaft.
                        float headBase = shaftLength - 0.985F * headLength;
                        float headHalfWidth = headLength / 4.0F;
                        this.clear();
                        // The arrow is laid out along +x from the origin: tail, tip, then the two
                        // barb ends.
                        float[] arrow = {
                                0.0F, 0.0F,
                                shaftLength, 0.0F,
                                headBase, -headHalfWidth, headBase, headHalfWidth};
                        float angle;
                        // Near-vertical arrows skip atan to avoid dividing by a tiny dx; atan only
                        // spans -90 to 90 degrees, so leftward arrows get 180 added.
                        if (Math.abs(dx) < 0.01) {
                            if (dy >= 0.0F) {
                                angle = 90.0F;
                            } else {
                                angle = 270.0F;
                            }
                        } else {
                            angle = (float) (Math.atan(dy / dx) * 180.0 / Math.PI);
                            if (dx < 0.0F) {
                                angle += 180.0F;
                            }
                        }

                        Matrix placement = new Matrix();
                        placement.postRotate(angle);
                        placement.postTranslate(startX, startY);
                        placement.mapPoints(arrow);
                        // Drawn as tail to tip, out to one barb and back to the tip, then out to
                        // the other barb and back: six segments in one stroke, each passed to
                        // updateBounds directly.
                        PathSegment segment = PathSegment.moveTo(arrow[0], arrow[1], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        segment = PathSegment.lineTo(arrow[2], arrow[3], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        segment = PathSegment.lineTo(arrow[4], arrow[5], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        segment = PathSegment.lineTo(arrow[2], arrow[3], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        segment = PathSegment.lineTo(arrow[6], arrow[7], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        segment = PathSegment.lineTo(arrow[2], arrow[3], width, 0L);
                        this.commands.add(segment);
                        this.updateBounds(segment);
                        this.fillColor = this.color & 16777215 | 0;
                        this.strokeType = 4;
                        return true;
                    }

                    return false;
                }

                // Any kind other than 1, 2, 3, 4 or 6 is rejected here.
                if (kind != 6) {
                    return false;
                }
            }

            this.clear();
            // Polyline: shape[1] is the number of coordinates, twice the number of points, read
            // from shape[2] on.
            int coordCount = shape[1];
            float[] points = new float[coordCount];

            for (int index = 0; index < coordCount; index++) {
                points[index] = shape[index + 2];
            }

            matrix.mapPoints(points);
            PathSegment first = PathSegment.moveTo(points[0], points[1], width, 0L);
            this.commands.add(first);
            this.updateBounds(first);
            // kinds 1 and 2 repeat the first point at the end; it is left out of the shape points
            boolean filled = shape[0] != 6;
            int shapeLength;
            if (filled) {
                shapeLength = coordCount - 2;
            } else {
                shapeLength = coordCount;
            }

            // For kinds 1 and 2 the array is two floats shorter, so the outIndex check drops the
            // final repeated pair.
            this.shapePoints = new float[shapeLength];
            this.shapePoints[0] = points[0];
            this.shapePoints[1] = points[1];
            int outIndex = 2;

            for (int index = 2; index < coordCount; index += 2) {
                PathSegment segment = PathSegment.lineTo(points[index], points[index + 1], width, 0L);
                this.commands.add(segment);
                this.updateBounds(segment);
                if (outIndex < shapeLength) {
                    float[] outline = this.shapePoints;
                    outline[outIndex++] = points[index];
                    outline[outIndex++] = points[index + 1];
                }
            }

            // Kinds 1 and 2 get a fill of the stroke's RGB with zero alpha; kind 6 keeps whatever
            // fill color it had.
            if (filled) {
                this.fillColor = this.color & 16777215 | 0;
            }

            // Kind 2 becomes strokeType 3, kind 1 becomes 2 and kind 6 becomes 5, the types
            // findNearest branches on.
            if (shape[0] == 2) {
                this.strokeType = 3;
            } else if (shape[0] == 1) {
                this.strokeType = 2;
            } else {
                this.strokeType = 5;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the stroke as one trace element with style attributes, an optional cmdsPattern, an
     * optional base64 shapePoints block and a text body of integer triples. Coordinates and widths
     * are multiplied by 100 and truncated toward zero, so PathParser's division by 100 restores
     * them to within 0.01.
     */
    public void serialize(XmlSerializer serializer) throws IOException {
        serializer.startTag("", "trace");
        serializer.attribute("", "enink:strokeType", Integer.toString(this.strokeType));
        // Type 11 colors are stored with full alpha; applyStrokeAlpha sets alpha back to 0x7f on
        // load.
        if (this.strokeType == 11) {
            serializer.attribute("", "enink:color", Integer.toString(this.color | -16777216));
        } else {
            serializer.attribute("", "enink:color", Integer.toString(this.color));
        }

        serializer.attribute("", "enink:fixWidth", Float.toString(this.fixWidth));
        // A fill of 0 and closed false are the defaults on read, so they are not written.
        int fill = this.fillColor;
        if (fill != 0) {
            serializer.attribute("", "enink:fillColor", Integer.toString(fill));
        }

        boolean isClosed = this.closed;
        if (isClosed) {
            serializer.attribute("", "enink:closed", Boolean.toString(isClosed));
        }

        boolean writeText = true;
        // encodeCommands may rewrite body curve types to 4 in place; arrows pass false, so their
        // types are left alone.
        int pattern = this.encodeCommands(this.strokeType != 4);
        if (pattern != 0) {
            int body = pattern >> 26 & 7;
            // Text is written only for bodies 0, 2, 3 and 4, the ones PathParser accepts. A zero
            // pattern or a body of 1 or 5 leaves out both the pattern and the text.
            if (body == 2 || body == 4 || body == 3 || body == 0) {
                serializer.attribute("", "enink:cmdsPattern", Integer.toString(pattern));
            } else {
                writeText = false;
            }
        } else {
            writeText = false;
        }

        float[] points = this.shapePoints;
        PointF previous = null;
        if (points != null && points.length > 0) {
            int length = points.length;
            String encoded;
            if (points.length >= length) {
                int byteCount = length * 4;
                // Floats go out as little-endian bytes, the order the XML constructor decodes
                // with; Base64 flag 0 is the default encoding, also used for decoding.
                ByteBuffer buffer = ByteBuffer.allocateDirect(byteCount);
                buffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(points, 0, length);
                byte[] bytes = new byte[byteCount];
                buffer.get(bytes);
                encoded = Base64.encodeToString(bytes, 0);
            } else {
                encoded = null;
            }

            if (encoded != null) {
                serializer.attribute("", "enink:shapePoints", encoded);
            }
        }

        if (writeText) {
            // This size is only a starting capacity for the builder.
            StringBuilder builder = new StringBuilder(this.commands.size() * 3 * 8 + 72);
            float prevWidth = 0.0F;

            for (PathSegment segment : this.commands) {
                // A curve is written as its on-curve midpoint (P0 + 2C + P2) / 4 with the mean of
                // its own and the previous width, then its end point like any segment. Example:
                // start (0,0), control (10,20), end (20,0) give the midpoint (10,10), written as
                // 1000 1000; parseQuad recovers the control as 2 * 10 - (0 + 20) / 2 = 10 and 2 *
                // 10 - 0 = 20.
                if (segment.isCurve()) {
                    float sumX = previous.x + segment.point1.x;
                    builder.append((int) ((segment.point2.x * 2.0F + sumX) * 100.0F / 4.0F));
                    builder.append(' ');
                    float sumY = previous.y + segment.point1.y;
                    builder.append((int) ((segment.point2.y * 2.0F + sumY) * 100.0F / 4.0F));
                    builder.append(' ');
                    builder.append((int) ((segment.width + prevWidth) / 2.0F * 100.0F));
                    builder.append(' ');
                }

                // Every segment, curve or not, contributes its end point and width as one triple.
                previous = segment.point1;
                builder.append((int) (previous.x * 100.0F));
                builder.append(' ');
                builder.append((int) (segment.point1.y * 100.0F));
                builder.append(' ');
                builder.append((int) (segment.width * 100.0F));
                builder.append(' ');
                prevWidth = segment.width;
            }

            serializer.text(builder.toString());
        }

        serializer.endTag("", "trace");
    }

    // Pattern layout: prefix << 29 | body << 26 | suffix << 24 | repeat count (24 bits).
    int encodeCommands(boolean reflectCurves) {
        // Needs at least two segments beginning with a move; otherwise 0 is returned, which
        // callers treat as no pattern.
        int size = this.commands.size();
        if (size >= 2 && this.commands.get(0).isMove()) {
            // The last segment is always the suffix: a line gives 1, anything else is recorded as
            // a curve, 2.
            int suffixType = this.commands.get(size - 1).isLine() ? 1 : 2;
            int prefixLength;
            int prefixType;
            // Prefix choices: exactly two segments use just the move (1); move, line, curve gives
            // 2; move, line gives 5; move, curve, curve gives 3; move, curve gives 4. A second
            // segment that is neither a line nor a curve gives no pattern.
            if (size == 2) {
                prefixLength = 1;
                prefixType = 1;
            } else if (this.commands.get(1).isLine()) {
                if (size > 3 && this.commands.get(2).isCurve()) {
                    prefixType = 2;
                    prefixLength = 3;
                } else {
                    prefixType = 5;
                    prefixLength = 2;
                }
            } else {
                if (!this.commands.get(1).isCurve()) {
                    Logger2.log("============= encodeCommandsBase64String(): nonstandard prefix");
                    return 0;
                }

                if (size <= 3 || !this.commands.get(2).isCurve()) {
                    prefixLength = 2;
                    prefixType = 4;
                } else {
                    prefixLength = 3;
                    prefixType = 3;
                }
            }

            // The body is every segment between the prefix and the suffix.
            int repeatCounter = size - prefixLength - 1;
            if (repeatCounter < 0) {
                Logger2.log("============= encodeCommandsBase64String(): repeatCounter<0 !!!");
                return 0;
            }

            // The count must fit the 24-bit field of the pattern.
            if (repeatCounter > 16777215) {
                Logger2.log("============= encodeCommandsBase64String(): repeatCounter is too big: " + repeatCounter);
                return 0;
            }

            if (repeatCounter > 0) {
                int last = size - 1;
                int bodyType = 0;
                // Example: move, line, curve, curve, curve, line gives prefix 2 of length 3,
                // suffix 1 and a count of 2; with reflectCurves both body curves count as type 4,
                // are rewritten to 4, and the result is 0x51000002.
                if (prefixLength < last) {
                    int firstType = this.commands.get(prefixLength).type;
                    if (firstType == 3 && reflectCurves) {
                        firstType = 4;
                    }

                    // The body is uniform only when every segment from prefixLength up to the
                    // suffix has the same type after the reflect mapping.
                    boolean uniform = true;
                    for (int index = prefixLength + 1; index < last; index++) {
                        int type = this.commands.get(index).type;
                        if (type == 3 && reflectCurves) {
                            type = 4;
                        }

                        if (type != firstType) {
                            uniform = false;
                            break;
                        }
                    }

                    if (uniform) {
                        if (firstType == 1) {
                            bodyType = 1;
                        } else if (firstType == 2) {
                            bodyType = 2;
                        } else if (firstType == 3) {
                            bodyType = 3;
                        } else if (firstType == 4) {
                            // After this rewrite every walk derives these segments' control points
                            // by reflection instead of reading point2.
                            for (int index = prefixLength; index < last; index++) {
                                this.commands.get(index).type = 4;
                            }

                            bodyType = 4;
                        }
                    }
                }

                if (bodyType == 0) {
                    // mixed body: no prefix or suffix, count is the whole size
                    return size & 16777215 | 5 << 26;
                }

                return repeatCounter & 16777215 | prefixType << 29 | bodyType << 26 | suffixType << 24;
            }

            // With an empty body, bits 26 to 28 stay 0.
            return repeatCounter & 16777215 | prefixType << 29 | suffixType << 24;
        } else {
            return 0;
        }
    }

    public int getStrokeType() {
        return this.strokeType;
    }

    /**
     * Tests a line segment against rect grown by margin on every side. A segment wholly past one
     * side is rejected, an endpoint inside accepts, and otherwise the line through both points is
     * intersected with the two edges crossing its steeper axis.
     */
    boolean segmentIntersectsRect(float x1, float y1, float x2, float y2, float margin, PURectF rect) {
        this.tempRect.set(rect);
        RectF area = this.tempRect;
        area.inset(-margin, -margin);
        // These four checks settle every case where both endpoints lie past the same edge.
        if (x1 < area.left && x2 < area.left) {
            return false;
        } else if (x1 > area.right && x2 > area.right) {
            return false;
        } else if (y1 < area.top && y2 < area.top) {
            return false;
        } else if (y1 > area.bottom && y2 > area.bottom) {
            return false;
        } else if (area.contains(x1, y1) || area.contains(x2, y2)) {
            return true;
        } else {
            float dx = x2 - x1;
            float dy = y2 - y1;
            // Dividing by the larger of dx and dy keeps the slope at most 1 in size. Example: from
            // (0,-5) to (2,15) against top 0, bottom 10, left 0, right 10 gives slope 0.1 and a
            // top crossing at x = 0.5, which is inside, so true.
            if (Math.abs(dx) < Math.abs(dy)) {
                float slope = dx / dy;
                float cross = (area.top - y1) * slope + x1;
                if (cross >= area.left && cross <= area.right) {
                    return true;
                } else {
                    cross = (area.bottom - y1) * slope + x1;
                    return cross >= area.left && cross <= area.right;
                }
            } else {
                float slope = dy / dx;
                float cross = (area.left - x1) * slope + y1;
                if (cross >= area.top && cross <= area.bottom) {
                    return true;
                } else {
                    cross = (area.right - x1) * slope + y1;
                    return cross >= area.top && cross <= area.bottom;
                }
            }
        }
    }

    @Override
    public synchronized PURectF getBounds() {
        // Rebuilds the bounds from scratch only when boundingRect reports itself unset; the walk
        // state is reset first so the first segment starts clean.
        if (this.boundingRect.isUnset()) {
            this.prevControl = null;
            this.lastPoint = null;

            for (PathSegment segment : this.commands) {
                this.updateBounds(segment);
            }
        }

        return this.boundingRect;
    }

    @Override
    public boolean intersects(PURectF rect) {
        // After a bounding-box check, walks the segments and tests each against rect using its own
        // width as margin. A curve is approximated by two chords meeting at its on-curve midpoint
        // (P0 + 2C + P2) / 4, and a move only updates the start point. This walk reuses the fields
        // that updateBounds uses.
        if (!RectF.intersects(rect, this.getBounds())) {
            return false;
        }

        this.prevControl = null;
        this.lastPoint = null;

        for (PathSegment segment : this.commands) {
            PointF end = segment.point1;
            int type = segment.type;
            boolean hit;
            if (type == 2) {
                // A line needs lastPoint from an earlier segment; lastPoint advances only on a
                // miss because a hit returns at once.
                PointF last = this.lastPoint;
                if (!this.segmentIntersectsRect(last.x, last.y, end.x, end.y, segment.width, rect)) {
                    this.lastPoint = segment.point1;
                    hit = false;
                } else {
                    hit = true;
                }
            } else if (type == 3) {
                PUPointF control = segment.point2;
                this.prevControl = control;
                PointF last = this.lastPoint;
                float lastX = last.x;
                float midX = (control.x * 2.0F + lastX + end.x) / 4.0F;
                float lastY = last.y;
                float midY = (control.y * 2.0F + lastY + end.y) / 4.0F;
                if (!this.segmentIntersectsRect(lastX, lastY, midX, midY, segment.width, rect)
                        && !this.segmentIntersectsRect(end.x, end.y, midX, midY, segment.width, rect)) {
                    this.lastPoint = segment.point1;
                    hit = false;
                } else {
                    hit = true;
                }
            } else if (type == 4) {
                PointF reflected = this.tempPoint;
                PointF last = this.lastPoint;
                PointF control = this.prevControl;
                reflected.set(last.x * 2.0F - control.x, last.y * 2.0F - control.y);
                PUPointF point = this.tempPoint;
                this.prevControl = point;
                PointF current = this.lastPoint;
                float lastX = current.x;
                float midX = (point.x * 2.0F + lastX + end.x) / 4.0F;
                float lastY = current.y;
                float midY = (point.y * 2.0F + lastY + end.y) / 4.0F;
                if (!this.segmentIntersectsRect(lastX, lastY, midX, midY, segment.width, rect)
                        && !this.segmentIntersectsRect(end.x, end.y, midX, midY, segment.width, rect)) {
                    this.lastPoint = segment.point1;
                    hit = false;
                } else {
                    hit = true;
                }
            } else {
                this.lastPoint = segment.point1;
                hit = false;
            }

            if (hit) {
                return true;
            }
        }

        return false;
    }

    @Override
    public InkElement transform(Matrix matrix, float[] buffer) {
        // Builds a transformed copy. buffer is scratch of at least 8 floats: inputs go in 0 to 3
        // and mapped points come back in 4 to 7. Each segment is copied, its end point (and
        // control for type 3) mapped and its width scaled by mapRadius, and the copy's bounds grow
        // with each one.
        InkStroke copy = new InkStroke(this, true);
        for (PathSegment segment : this.commands) {
            PathSegment mapped = new PathSegment(segment);
            // Type 4 segments store no control to map; their controls are rebuilt by reflection
            // from the mapped neighbours.
            if (segment.type == 3) {
                buffer[0] = mapped.point1.x;
                buffer[1] = mapped.point1.y;
                buffer[2] = mapped.point2.x;
                buffer[3] = mapped.point2.y;
                matrix.mapPoints(buffer, 4, buffer, 0, 2);
                mapped.point1.x = buffer[4];
                mapped.point1.y = buffer[5];
                mapped.point2.x = buffer[6];
                mapped.point2.y = buffer[7];
                mapped.width = matrix.mapRadius(mapped.width);
            } else {
                buffer[0] = mapped.point1.x;
                buffer[1] = mapped.point1.y;
                matrix.mapPoints(buffer, 2, buffer, 0, 1);
                mapped.point1.x = buffer[2];
                mapped.point1.y = buffer[3];
                mapped.width = matrix.mapRadius(mapped.width);
            }

            copy.commands.add(mapped);
            copy.updateBounds(mapped);
        }

        copy.fixWidth = matrix.mapRadius(copy.fixWidth);
        copy.averageWidth = matrix.mapRadius(copy.averageWidth);
        // The copy's shape points are its own array from the copy constructor, mapped in place.
        float[] points = copy.shapePoints;
        if (points != null) {
            matrix.mapPoints(points);
        }

        return copy;
    }

    @Override
    public void scale(float factor) {
        // Scales only widths; positions, bounds and any cached path stay as they are.
        this.averageWidth *= factor;
        this.fixWidth *= factor;

        for (PathSegment segment : this.commands) {
            segment.width *= factor;
        }

    }

    @Override
    public void setSelected(boolean selected) {
        this.locked = selected;
    }

    @Override
    public void appendSegment(PathSegment segment) {
        // Keeps the bounds current incrementally; the segment must follow the previously appended
        // one, since reflection reads the walk state.
        this.commands.add(segment);
        this.updateBounds(segment);
    }

    @Override
    public void clear() {
        // Resets segments, bounds, walk state, samples and cached path; shapePoints, strokeType,
        // colors and widths are kept.
        this.commands.clear();
        this.boundingRect.setEmpty();
        this.prevControl = null;
        this.lastPoint = null;
        this.samples = null;
        this.cachedPath = null;
    }

    @Override
    public void setLength(StrokeProcessor processor, float brushSize) {
        // Samples the whole stroke from start 0 with flags false and true and keeps the result for
        // getPoints.
        processor.brushSize = brushSize;
        processor.brushSize = brushSize;
        this.samples = processor.processCommands(this.commands, 0, false, true);
    }

    @Override
    public int findNearest(float x, float y, float tolerance, int mask, float[] out) {
        // Hit-tests the handles of a generated shape and returns the kind hit: 2 for a vertex, 4
        // for an edge midpoint or rim point, 1 for a center, 0 for none, each tried only when its
        // bit is set in mask. out receives the hit's x, y and distance. A stroke without shape
        // points never hits.
        float[] points = this.shapePoints;
        if (points == null) {
            return 0;
        }

        float limit = tolerance + 0.01F;
        switch (this.strokeType) {
            // Types 2 and 3 (filled polylines): every stored vertex first, then every edge
            // midpoint including the closing edge.
            case 2:
            case 3:
                if ((mask & 2) != 0 && findNearPoint(x, y, tolerance, points, 0, points.length, out)) {
                    return 2;
                }

                if ((mask & 4) != 0) {
                    float[] outline = this.shapePoints;
                    if (findNearMidpoint(x, y, tolerance, outline, 0, outline.length, out, true)) {
                        return 4;
                    }
                }

                // For type 3 the center is the midpoint of the first and third stored points.
                if (this.strokeType == 3 && (mask & 1) != 0) {
                    float[] outline = this.shapePoints;
                    float centerX = (outline[0] + outline[4]) / 2.0F;
                    float centerY = (outline[1] + outline[5]) / 2.0F;
                    float distance = (float) Math.hypot(centerX - x, centerY - y);
                    if (distance < limit) {
                        out[0] = centerX;
                        out[1] = centerY;
                        out[2] = distance;
                        return 1;
                    }
                }

                return 0;
            case 4:
            // Types 4 and 5 (arrow and open polyline) use only the first two points and the single
            // midpoint between them.
            case 5:
                if ((mask & 2) != 0 && findNearPoint(x, y, tolerance, points, 0, 4, out)) {
                    return 2;
                }

                if ((mask & 4) != 0 && findNearMidpoint(x, y, tolerance, this.shapePoints, 0, 4, out, false)) {
                    return 4;
                }

                return 0;
            // Type 6 circle: center at indices 0 and 1, radius from the distance to indices 2 and
            // 3.
            case 6:
                if ((mask & 1) != 0) {
                    float centerX = points[0];
                    float centerY = points[1];
                    float distance = (float) Math.hypot(centerX - x, centerY - y);
                    if (distance < limit) {
                        out[0] = centerX;
                        out[1] = centerY;
                        out[2] = distance;
                        return 1;
                    }
                }

                if ((mask & 4) != 0) {
                    float[] outline = this.shapePoints;
                    float centerX = outline[0];
                    float centerY = outline[1];
                    float radius = (float) Math.hypot(outline[2] - centerX, outline[3] - centerY);
                    // The four points one radius along each axis from the center are tried first
                    // as edge handles before the general rim test.
                    if (findNearPoint(x, y, tolerance, new float[]{centerX - radius, centerY, centerX, centerY - radius,
                            centerX + radius, centerY, centerX, centerY + radius}, 0, 7, out)) {
                        return 4;
                    }

                    float dx = x - centerX;
                    float dy = y - centerY;
                    float distance = (float) Math.hypot(dx, dy);
                    // Rim hit: the query is projected radially onto the circle. out[2] is the
                    // distance from the query to that rim point.
                    if (Math.abs(distance - radius) < tolerance) {
                        out[0] = dx * radius / distance + centerX;
                        out[1] = dy * radius / distance + centerY;
                        out[2] = Math.abs(distance - radius);
                        return 4;
                    }
                }

                return 0;
            // Type 7 ellipse: its center, then the four axis end points at indices 2 to 9; the
            // axis points are checked only when bit 1 is also set.
            case 7:
                if ((mask & 1) != 0) {
                    float centerX = points[0];
                    float centerY = points[1];
                    float distance = (float) Math.hypot(centerX - x, centerY - y);
                    if (distance < limit) {
                        out[0] = centerX;
                        out[1] = centerY;
                        out[2] = distance;
                        return 1;
                    }

                    if ((mask & 4) != 0 && findNearPoint(x, y, tolerance, this.shapePoints, 2, 10, out)) {
                        return 4;
                    }
                }

                return 0;
            default:
                return 0;
        }
    }

    @Override
    public float[] getPoints() {
        // Null until setLength has stored samples, and again after clear().
        return this.samples;
    }

    @Override
    public int getSegmentCount() {
        return this.color;
    }

    @Override
    public List<PathSegment> getSegments() {
        return this.commands;
    }

    @Override
    public int getPointCount() {
        return this.fillColor;
    }

    @Override
    public float getWidth() {
        return this.fixWidth;
    }

    @Override
    public float[] sample(StrokeProcessor processor, float brushSize, int start, boolean leadingFlag, boolean trailingFlag) {
        // Same sampling as setLength but with caller-chosen start and flags, and nothing is
        // stored.
        processor.brushSize = brushSize;
        return processor.processCommands(this.commands, start, leadingFlag, trailingFlag);
    }

    @Override
    public List<Vector3> getHitAreas() {
        // Produces one vector per move, line or curve end point, with averageWidth as z;
        // averageWidth is whatever getPath last computed. Move and curve ends are shifted 0.01
        // left, matching the shifted move in getPath. Type 4 segments still compute their
        // reflected control so a chain of them reflects correctly, though only the end point is
        // emitted.
        ArrayList<Vector3> list = new ArrayList<>();
        list.clear();
        PointF reflected = new PUPointF();
        PointF last = null;
        int skip = 0;
        PointF control = null;

        for (PathSegment segment : this.commands) {
            PointF end = segment.point1;
            int type = segment.type;
            if (type == 1) {
                if (skip <= 0) {
                    list.add(new Vector3(end.x - 0.01F, end.y, this.averageWidth));
                }
            } else if (type == 2) {
                if (skip <= 0) {
                    list.add(new Vector3(end.x, end.y, this.averageWidth));
                }
            } else if (type == 3) {
                control = segment.point2;
                if (skip <= 0) {
                    list.add(new Vector3(end.x - 0.01F, end.y, this.averageWidth));
                }
            } else if (type == 4) {
                // Relies on an earlier segment having set last and control.
                reflected.set(last.x * 2.0F - control.x, last.y * 2.0F - control.y);
                if (skip <= 0) {
                    PointF point = segment.point1;
                    list.add(new Vector3(point.x - 0.01F, point.y, this.averageWidth));
                }

                control = reflected;
            }

            last = segment.point1;
            if (--skip == 0) {
                list.add(new Vector3(last.x, last.y, this.averageWidth));
            }
        }

        return list;
    }

    @Override
    public String toString() {
        // Prints the class name and bounds, then each segment on its own line; Locale.US makes the
        // bounds print with a decimal point.
        StringBuffer buffer = new StringBuffer();
        if (this.boundingRect != null) {
            String header = String.format(Locale.US, "<%s: ; boundingRect = {%f,%f,%f,%f}",
                    InkStroke.class.getName(),
                    this.boundingRect.left,
                    this.boundingRect.top,
                    this.boundingRect.right,
                    this.boundingRect.bottom);
            buffer.append(header);
        } else {
            buffer.append(String.format("<%s: ; boundingRect = null", InkStroke.class.getName()));
        }

        for (PathSegment segment : this.commands) {
            buffer.append("\n");
            buffer.append(segment.toString());
        }

        return buffer.toString();
    }

    @Override
    public Path getPath() {
        // Builds the drawable path once and caches it. Lines map to lineTo and curves to quadTo
        // with the stored or reflected control. Each build also refreshes averageWidth as an
        // incremental mean, e.g. widths 2, 4, 6 give 2, then 3, then 4.
        if (this.cachedPath == null) {
            Path path = new Path();
            path.reset();
            PointF reflected = new PUPointF();
            PointF last = null;
            int skip = 0;
            int count = 0;
            float average = 0.0F;
            PointF control = null;

            for (PathSegment segment : this.commands) {
                PointF end = segment.point1;
                int type = segment.type;
                if (type == 1) {
                    if (skip <= 0) {
                        path.moveTo(end.x - 0.01F, end.y);
                    }
                } else if (type == 2) {
                    if (skip <= 0) {
                        path.lineTo(end.x, end.y);
                    }
                } else if (type == 3) {
                    control = segment.point2;
                    if (skip <= 0) {
                        path.quadTo(control.x, control.y, end.x, end.y);
                    }
                } else if (type == 4) {
                    reflected.set(last.x * 2.0F - control.x, last.y * 2.0F - control.y);
                    if (skip <= 0) {
                        PointF point = segment.point1;
                        path.quadTo(reflected.x, reflected.y, point.x, point.y);
                    }

                    control = reflected;
                }

                float weighted = average * count + segment.width;
                count++;
                average = weighted / count;
                last = segment.point1;
                if (--skip == 0) {
                    path.moveTo(last.x, last.y);
                }
            }

            this.averageWidth = average;
            // An empty path is not cached, so a stroke with no drawable segments is rebuilt on
            // every call and null is returned.
            if (!path.isEmpty()) {
                this.cachedPath = path;
            }
        }

        return this.cachedPath;
    }

    @Override
    public float[] getVertices() {
        // Flattens the segments into x,y pairs: one pair per move or line, two per curve (its
        // on-curve midpoint, then its end). The first pass sizes the array so the second pass
        // fills it exactly.
        int index = 0;
        int total = 0;
        for (PathSegment segment : this.commands) {
            int type = segment.type;
            if (type == 1 || type == 2) {
                total += 2;
            } else if (type == 3 || type == 4) {
                total += 4;
            }
        }

        float[] vertices = new float[total];
        PointF previous = null;
        PointF control = null;

        for (PathSegment segment : this.commands) {
            PointF end = segment.point1;
            int type = segment.type;
            if (type == 1 || type == 2) {
                vertices[index++] = end.x;
                vertices[index++] = end.y;
            } else if (type == 3) {
                control = segment.point2;
                float sumX = control.x * 2.0F + previous.x;
                float endX = end.x;
                float sumY = control.y * 2.0F + previous.y;
                float endY = end.y;
                vertices[index++] = (sumX + endX) / 4.0F;
                vertices[index++] = (sumY + endY) / 4.0F;
                vertices[index++] = endX;
                vertices[index++] = endY;
            } else if (type == 4) {
                // The reflected control is built in tempPoint, the scratch point also used by
                // updateBounds and intersects.
                this.tempPoint.set(previous.x * 2.0F - control.x, previous.y * 2.0F - control.y);
                control = this.tempPoint;
                float sumX = control.x * 2.0F + previous.x;
                float endX = end.x;
                float sumY = control.y * 2.0F + previous.y;
                float endY = end.y;
                vertices[index++] = (sumX + endX) / 4.0F;
                vertices[index++] = (sumY + endY) / 4.0F;
                vertices[index++] = endX;
                vertices[index++] = endY;
            }

            previous = segment.point1;
        }

        return vertices;
    }

    @Override
    public boolean isClosed() {
        return this.samples != null;
    }

    @Override
    public boolean isFilled() {
        return this.commands.isEmpty();
    }

    @Override
    public boolean isHighlighted() {
        return this.locked;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Copies style, type, flags and a separate copy of shapePoints from source, which must be an
     * InkStroke. With shallow true the segment list stays empty for the caller to fill, as
     * transform does; otherwise each segment is copied and bounds are built.
     */
    protected InkStroke(Stroke source, boolean shallow) {
        this.commands = new ArrayList<>();
        this.samples = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.averageWidth = 0.0F;
        this.fixWidth = 0.0F;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.locked = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tempRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.tempPoint = new PUPointF();
        // A source of any other Stroke subclass fails here with ClassCastException.
        InkStroke other = (InkStroke) source;
        this.locked = other.locked;
        this.fixWidth = other.fixWidth;
        this.color = other.color;
        this.fillColor = other.fillColor;
        this.closed = other.closed;
        this.strokeType = other.strokeType;

        float[] points = other.shapePoints;
        if (points != null) {
            this.shapePoints = Arrays.copyOf(points, points.length);
        }

        if (!shallow) {
            for (PathSegment segment : other.commands) {
                this.commands.add(new PathSegment(segment));
            }

            this.getBounds();
        }

    }

    /**
     * Builds a stroke from the attributes of a trace element. fixWidth is required, and a missing
     * or non-numeric value throws SAXException. Segments come from a base64 pathData block when
     * present; otherwise a PathDataHandler is created with the cmdsPattern, and the segments are
     * filled in when the element's text has been read, after this constructor returns.
     */
    public InkStroke(XMLReader reader, ContentHandler handler, String uri, String localName, Attributes attributes) throws SAXException {
        float[] decoded = null;
        this.commands = new ArrayList<>();
        this.samples = null;
        this.shapePoints = null;
        this.cachedPath = null;
        this.averageWidth = 0.0F;
        this.fixWidth = 0.0F;
        this.color = 0;
        this.fillColor = 0;
        this.strokeType = 0;
        this.locked = false;
        this.closed = false;
        this.boundingRect = new PURectF();
        this.tempRect = new PURectF();
        this.prevControl = null;
        this.lastPoint = null;
        this.tempPoint = new PUPointF();
        this.color = SaxAttributeHelper.getIntAttribute(attributes, "http://www.evernote.com/2013/InkNote", "color");
        this.strokeType = SaxAttributeHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "strokeType", 0);
        this.fillColor = SaxAttributeHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "fillColor", 0);
        // Any value other than a case-insensitive "true" reads as false.
        String closedValue = attributes.getValue("http://www.evernote.com/2013/InkNote", "closed");
        boolean isClosed;
        if (closedValue == null) {
            isClosed = false;
        } else {
            isClosed = Boolean.parseBoolean(closedValue);
        }

        this.closed = isClosed;
        String widthValue = attributes.getValue("http://www.evernote.com/2013/InkNote", "fixWidth");
        if (widthValue == null) {
            throw new SAXException(String.format("SAXHelper: integer named '%s' not found ", "fixWidth"));
        }

        float parsedWidth;
        try {
            parsedWidth = Float.parseFloat(widthValue);
        } catch (NumberFormatException exception) {
            throw new SAXException(String.format("SAXHelper: parsing float named '%s' - NumberFormatException", "fixWidth"));
        }

        this.fixWidth = parsedWidth;
        this.commands.clear();
        String pathData = attributes.getValue("http://www.evernote.com/2013/InkNote", "pathData");
        if (pathData == null) {
            pathData = null;
        }

        if (pathData != null) {
            // The binary block decodes to an empty list on any error, and getBounds then has
            // nothing to add.
            this.commands = this.decodeCommands(Base64.decode(pathData, 0));
            this.getBounds();
        } else {
            // A missing cmdsPattern gives 0, which PathParser reads as a move followed by lines.
            int pattern = SaxAttributeHelper.getIntAttributeOrDefault(attributes, "http://www.evernote.com/2013/InkNote", "cmdsPattern", 0);
            new InkStroke.PathDataHandler(reader, handler, uri, pattern);
        }

        String shapeValue = attributes.getValue("http://www.evernote.com/2013/InkNote", "shapePoints");
        if (shapeValue == null) {
            shapeValue = null;
        }

        if (shapeValue != null) {
            byte[] bytes = Base64.decode(shapeValue, 0);
            // Shape points must be whole 4-byte floats; otherwise the problem is logged and
            // shapePoints ends up null.
            if (bytes.length % 4 != 0) {
                Logger2.log("============= decodeStringToArray(): wrong byte array size (not multiple of 4)");
            } else {
                FloatBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
                decoded = new float[bytes.length / 4];
                buffer.get(decoded);
            }

            this.shapePoints = decoded;
        }

        // Applied last, once strokeType and color are both known.
        this.applyStrokeAlpha();
    }

    /**
     * Collects the text of the trace element and parses it into the enclosing stroke's segments
     * when that element ends.
     */
    class PathDataHandler extends NestedInkHandler {
        String text = null;
        int pattern;

        public PathDataHandler(XMLReader reader, ContentHandler handler, String uri, int pattern) {
            super(reader, handler, uri);
            this.pattern = pattern;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            String chunk = String.copyValueOf(ch, start, length);
            // SAX may deliver the text in several chunks, so they are concatenated in order.
            if (this.text == null) {
                this.text = chunk;
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(this.text);
                builder.append(chunk);
                this.text = builder.toString();
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("trace".equals(localName) && this.text != null) {
                (new InkStroke.PathParser()).parse(this.text, InkStroke.this.commands, this.pattern);
                // Results with fewer than two segments are discarded.
                if (InkStroke.this.commands.size() < 2) {
                    InkStroke.this.commands.clear();
                }
            }

            // Every end event, trace or not, is also passed on to the base class.
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only path children are accepted inside the trace; any other element aborts parsing.
            if (!"path".equals(localName)) {
                throw new SAXException("startElement() called in PageDataHandler for unknow name: " + localName);
            }
        }
    }

    /**
     * Parses the integer trace text written by serialize back into segments, dividing every value
     * by scale. lastX and lastY carry the previous end point, which parseQuad needs to recover
     * control points.
     */
    class PathParser {
        List<PathSegment> out;
        int[] ints = new int[]{0, 0, 0};
        /**
         * Holds the second triple of a curve: end x, end y and width.
         */
        int[] pair = new int[]{0, 0, 0};
        PUPointF[] ctrl = new PUPointF[]{new PUPointF(), new PUPointF()};
        float scale = 100.0F;
        char[] chars;
        float lastX;
        float lastY;
        int len;
        int pos;

        /**
         * Skips to the next digit or minus sign and reads an optionally negative decimal integer,
         * leaving pos just after it; "-12 34" yields -12 with pos on the space. At the end of the
         * text it returns Integer.MAX_VALUE to mean no more numbers.
         */
        private int nextNumber() {
            char[] data = this.chars;
            int length = this.len;

            int index;
            for (index = this.pos; index < length && (data[index] < '0' || data[index] > '9') && data[index] != '-'; index++) {
            }

            if (index >= length) {
                return Integer.MAX_VALUE;
            }

            int value = 0;
            boolean negative;
            if (data[index] == '-') {
                index++;
                negative = true;
            } else {
                negative = false;
            }

            for (; index < length && data[index] <= '9' && data[index] >= '0'; index++) {
                value = value * 10 + (data[index] - 48);
            }

            this.pos = index;
            return negative ? -value : value;
        }

        /**
         * Fills values with three numbers, returning false as soon as one is missing; numbers read
         * before that stay in the array.
         */
        private boolean readThreeInts(int[] values) {
            values[0] = this.nextNumber();
            if (values[0] == Integer.MAX_VALUE) {
                return false;
            } else {
                values[1] = this.nextNumber();
                if (values[1] == Integer.MAX_VALUE) {
                    return false;
                } else {
                    values[2] = this.nextNumber();
                    return values[2] != Integer.MAX_VALUE;
                }
            }
        }

        /**
         * Pattern 0 means a move followed by any number of lines. Otherwise the pattern uses the
         * same bit layout as encodeCommands, and the exact prefix, repeated body and suffix are
         * read in that order. Returns false at the first incomplete triple; segments added before
         * that remain in target.
         */
        boolean parse(String text, List<PathSegment> target, int pattern) {
            this.len = text.length();
            this.pos = 0;
            this.out = target;
            this.chars = text.toCharArray();
            if (pattern == 0) {
                if (!this.parseMove()) {
                    return false;
                }

                // Digits and a minus sign count as a number start here, so nextNumber reads
                // negative values intact.
                while (this.pos < this.len && (text.charAt(this.pos) < '0' || text.charAt(this.pos) > '9') && text.charAt(this.pos) != '-') {
                    ++this.pos;
                }

                // Skipping separators before each check means trailing spaces end the loop instead
                // of causing a failed parseLine.
                while (this.pos < this.len) {
                    if (!this.parseLine()) {
                        return false;
                    }

                    while (this.pos < this.len && (text.charAt(this.pos) < '0' || text.charAt(this.pos) > '9') && text.charAt(this.pos) != '-') {
                        ++this.pos;
                    }
                }

                return true;
            }

            int prefix = pattern >> 29 & 7;
            int body = pattern >> 26 & 7;
            int suffix = pattern >> 24 & 3;
            int repeatCount = pattern & 16777215;
            // Bodies 1 and 5 never come with text from serialize, so a nonzero count with them is
            // rejected.
            if (repeatCount > 0 && body != 2 && body != 4 && body != 3 && body != 0) {
                return false;
            }

            // Example: 0x49000001 reads move, line, curve, one line and a closing line, which is 3
            // + 3 + 6 + 3 + 3 = 18 numbers.
            if (prefix == 0) {
                return false;
            }

            if (prefix == 1) {
                if (!this.parseMove()) {
                    return false;
                }
            } else if (prefix == 2) {
                if (!this.parseMove() || !this.parseLine() || !this.parseQuad()) {
                    return false;
                }
            } else if (prefix == 3) {
                if (!this.parseMove() || !this.parseQuad() || !this.parseQuad()) {
                    return false;
                }
            } else if (prefix == 4) {
                if (!this.parseMove() || !this.parseQuad()) {
                    return false;
                }
            } else if (prefix == 5) {
                if (!this.parseMove() || !this.parseLine()) {
                    return false;
                }
            } else {
                Logger2.log("============= parseInkMLIntPath(): nonstandard prefix");
                return false;
            }

            if (body == 2) {
                for (int index = 0; index < repeatCount; index++) {
                    if (!this.parseLine()) {
                        return false;
                    }
                }
            } else if (body == 4) {
                for (int index = 0; index < repeatCount; index++) {
                    if (!this.readThreeInts(this.ints)) {
                        return false;
                    }

                    // A reflected curve stores only its end and width; lastX and lastY still
                    // advance so the next parseQuad starts from the right point.
                    this.lastX = this.ints[0] / this.scale;
                    this.lastY = this.ints[1] / this.scale;
                    this.out.add(PathSegment.curveReflected(this.lastX, this.lastY, this.ints[2] / this.scale, 0L));
                }
            } else if (body == 3) {
                for (int index = 0; index < repeatCount; index++) {
                    if (!this.parseQuad()) {
                        return false;
                    }
                }
            }

            if (suffix != 0) {
                if (suffix == 1) {
                    if (!this.parseLine()) {
                        return false;
                    }
                } else if (suffix == 2) {
                    if (!this.parseQuad()) {
                        return false;
                    }
                } else {
                    Logger2.log("============= parseInkMLIntPath(): nonstandard suffix");
                    return false;
                }
            }

            return true;
        }

        // Reads the on-curve midpoint and the end point, and recovers the control point from them.
        boolean parseQuad() {
            // Reads two triples: first the on-curve midpoint, of which only x and y are used, then
            // the end and width. Because the midpoint is (P0 + 2C + P2) / 4, the control is 2 *
            // mid - (P0 + P2) / 2.
            if (!this.readThreeInts(this.ints)) {
                return false;
            } else if (!this.readThreeInts(this.pair)) {
                return false;
            } else {
                float endX = this.pair[0] / this.scale;
                float endY = this.pair[1] / this.scale;
                float controlX = this.ints[0] * 2 / this.scale - (this.lastX + endX) / 2.0F;
                float controlY = this.ints[1] * 2 / this.scale - (this.lastY + endY) / 2.0F;
                this.lastX = endX;
                this.lastY = endY;
                this.out.add(PathSegment.curveTo(endX, endY, controlX, controlY, this.pair[2] / this.scale, 0L));
                return true;
            }
        }

        /**
         * Reads one triple as a line end point and width, and makes it the start for the next
         * segment.
         */
        boolean parseLine() {
            if (!this.readThreeInts(this.ints)) {
                return false;
            } else {
                this.lastX = this.ints[0] / this.scale;
                this.lastY = this.ints[1] / this.scale;
                this.out.add(PathSegment.lineTo(this.lastX, this.lastY, this.ints[2] / this.scale, 0L));
                return true;
            }
        }

        /**
         * Reads one triple as the move target and width, which starts the stroke and seeds lastX
         * and lastY.
         */
        boolean parseMove() {
            if (!this.readThreeInts(this.ints)) {
                return false;
            } else {
                this.lastX = this.ints[0] / this.scale;
                this.lastY = this.ints[1] / this.scale;
                this.out.add(PathSegment.moveTo(this.lastX, this.lastY, this.ints[2] / this.scale, 0L));
                return true;
            }
        }
    }
}
