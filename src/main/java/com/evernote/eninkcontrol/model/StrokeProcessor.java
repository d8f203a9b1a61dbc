/*
 * Turns a list of path commands into a flat float array of (x, y, width) triples collected in a
 * PointBuffer. processCommands walks the commands while tracking start, end and control points,
 * then samples lines inline and hands quadratic curves to generateBezierPoints. In modes other
 * than 3, points are spaced by getDesiredPointsSquareDistance and filtered by addPathPoint; mode 3
 * instead writes each segment's start, end and control point with a category value.
 * processCommands clears the buffer on every call, but it can carry the last emitted point over so
 * that spacing continues across calls.
 */
package com.evernote.eninkcontrol.model;

import app.signature.PointBuffer;
import logging.Logger2;

import java.util.List;

public class StrokeProcessor {
    /**
     * Output mode: 3 writes raw segment geometry, 2 widens widths by twice brushSize, and other
     * values sample the path.
     */
    int mode;
    PointBuffer path;

    private PathSegment lastCommand;
    private PUPointF startPoint;
    private PUPointF endPoint;
    private PUPointF controlPoint;
    private float width;
    private float lastWidth;
    /**
     * Reused for every reflected curve, so controlPoint may alias it.
     */
    private final PUPointF reflectedPoint = new PUPointF();

    /**
     * After addPathPoint, lastPoint refers to this reused object, so keeping its value needs a
     * copy.
     */
    private PUPointF pointBuffer = new PUPointF();

    private PUPointF lastPoint = null;
    /**
     * Subdivision stack of up to 128 (x, y, t) entries.
     */
    private float[] bezierPoints = new float[128 * 3];

    public float brushSize = 1f;
    public float scale = 1f;

    public StrokeProcessor(float brushSize, float scale, int maxEntries, int bufferSize, int type) {
        this.mode = type;
        this.brushSize = brushSize;
        this.scale = scale;
        this.path = new PointBuffer(maxEntries, bufferSize);
    }


    /**
     * Compared against squared distances, so points closer than 0.8 of the target spacing count as
     * too close.
     */
    public static float flatnessThreshold = 0.8f * 0.8f;

    /**
     * Requires startPoint, endPoint and controlPoint set by processCommands, and takes the
     * segment's end widths from lastWidth and width.
     */
    void generateBezierPoints() {
        if (mode == 3) {
            // Mode 3 writes start and end with their widths, then the control point with 1, 2 or 3
            // in the width slot.
            path.addPoint(startPoint, lastWidth);
            path.addPoint(endPoint, width);

            float controlX = controlPoint.x;
            float controlY = controlPoint.y;

            float startX = startPoint.x;
            float startY = startPoint.y;

            float endX = endPoint.x;
            float endY = endPoint.y;

            float bX = endX - startX;
            float bY = endY - startY;

            // Projects the control point onto the start-end chord, clamped to the chord's ends.
            float scaleRatio = ((controlX - startX) * bX + (controlY - startY) * bY) / (bX * bX + bY * bY);

            float closestPlaneX;
            float closestPlaneY;
            if (scaleRatio < 0f || (startX == endX && startY == endY)) {
                closestPlaneX = startX;
                closestPlaneY = startY;
            } else if (scaleRatio > 1f) {
                closestPlaneX = endX;
                closestPlaneY = endY;
            } else {
                closestPlaneX = startX + scaleRatio * bX;
                closestPlaneY = startY + scaleRatio * bY;
            }

            bX = controlX - closestPlaneX;
            bY = controlY - closestPlaneY;

            // A control point within half a brush size of the chord gets category 1.
            if (bX * bX + bY * bY <= 0.25f * brushSize * brushSize) {
                path.addPoint(controlPoint, 1f);
            } else {
                bX = controlX - startX;
                bY = controlY - startY;

                scaleRatio = endX - controlX;
                float controlToEndY = endY - controlY;

                // scaleRatio and closestPlaneX are reused here for the control-to-end vector and
                // the larger squared leg length.
                float denominator = controlToEndY * controlToEndY + scaleRatio * scaleRatio;
                closestPlaneX = Math.max(bX * bX + bY * bY, denominator);

                boolean t;
                // Cross product divided by the larger squared leg; below 0.1 the points are nearly
                // collinear (category 2), otherwise category 3.
                if (Math.abs(bX * (endY - startY) - bY * (endX - startX)) / (double) closestPlaneX < 0.1) {
                    t = true;
                } else {
                    t = false;
                }
                if (t) {
                    path.addPoint(controlPoint, 2f);
                } else {
                    path.addPoint(controlPoint, 3f);
                }
            }
            return;
        } else {

            float startX = startPoint.x;
            float startY = startPoint.y;

            float controlX = controlPoint.x;
            float controlY = controlPoint.y;

            float endX = endPoint.x;
            float endY = endPoint.y;

            // Spacing is taken from the scaled widths before mode 2 widens them.
            float startWidth = lastWidth * scale;
            float endWidth = width * scale;

            float bX = controlX - startX;
            float bY = controlY - startY;

            float x2 = endX - controlX;
            float y2 = endY - controlY;

            float desiredPointsDistance2 = getDesiredPointsSquareDistance(startWidth, endWidth);


            if (mode == 2) {
                startWidth += 2 * brushSize;
                endWidth += 2 * brushSize;
            }

            float lastX;
            float lastY;
            // The start point is skipped if the last emitted point, possibly carried over from the
            // previous call, is within 0.8 spacing of it.
            if (lastPoint != null) {
                lastX = lastPoint.x;
                lastY = lastPoint.y;
                float distance    = (lastX - startX) * (lastX - startX) + (lastY - startY) * (lastY - startY);
                if (!(distance < flatnessThreshold * desiredPointsDistance2)) {
                    addPathPoint(startX, startY, startWidth);
                    lastX = startX;
                    lastY = startY;
                }
            } else {
                addPathPoint(startX, startY, startWidth);
                lastX = startX;
                lastY = startY;
            }

            float[] points = bezierPoints;

            boolean wasFlat = false;

            float lastT = 0f;

            // points is a stack of (x, y, t) entries used for adaptive subdivision of the curve
            points[0] = endX;
            points[1] = endY;
            points[2] = 1f;

            // Runs until the stack empties. A top entry within spacing of the last emitted point
            // is emitted, or moved further out if closer than 0.8 spacing; an entry too far away
            // causes a point at the midpoint between lastT and its t to be pushed.
            for (int cur = 0; cur >= 0; ) {
                float t0x = points[cur];
                float t0y = points[cur + 1];
                float t0 = points[cur + 2];
                float dx = t0x - lastX;
                float dy = t0y - lastY;

                if (dx*dx + dy*dy <= desiredPointsDistance2) {
                    // Right after an emission, a top entry already within spacing is discarded
                    // without output.
                    if (wasFlat) {
                        cur -= 3;
                    } else {
                        if (dx*dx + dy*dy < flatnessThreshold * desiredPointsDistance2) {
                            // Only the end point remains and it is too close, so the loop stops
                            // without emitting it.
                            if (cur == 0) break;

                            // points[cur - 1] is the t of the entry beneath, which lies further
                            // along the curve.
                            t0 = (points[cur - 1] + points[cur + 2]) / 2f;

                            // Quadratic evaluation by de Casteljau: start (0,0), control (2,2),
                            // end (4,0) and t 0.5 give (1,1) and (3,1), then (2,1).
                            float startControlX = bX * t0 + startX;
                            points[cur] = (x2 * t0 + controlX - startControlX) * t0 + startControlX;
                            float startControlY = bY * t0 + startY;
                            points[cur + 1] = (y2 * t0 + controlY - startControlY) * t0 + startControlY;
                            points[cur + 2] = t0;
                            continue;
                        }

                        float width = (1f - t0) * startWidth + t0 * endWidth;
                        addPathPoint(t0x, t0y, width);

                        cur -= 3;
                        wasFlat = true;
                        lastX = t0x;
                        lastT = t0;
                        lastY = t0y;
                    }
                } else {
                    float t1 = (t0 + lastT) / 2f;
                    // 128 entries of 3 floats bound the stack depth; when it is full, the entries
                    // left on the stack are emitted in order and subdivision stops.
                    if (cur + 5 >= this.bezierPoints.length) {
                        Logger2.log("============= generateBezierPoints(): cur+2>=_dih.length");
                        for (; cur >= 0; cur -= 3) {
                            addPathPoint(points[cur], points[cur + 1], (1f - points[cur + 2]) * startWidth + points[cur + 2] * endWidth);
                        }
                        break;
                    }
                    float controlStartX = bX * t1 + startX;
                    float controlEndX = x2 * t1 + controlX;
                    bezierPoints[cur + 3] = (controlEndX - controlStartX) * t1 + controlStartX;
                    float controlStartY = bY * t1 + startY;
                    bezierPoints[cur + 4] = (y2 * t1 + controlY - controlStartY) * t1 + controlStartY;
                    bezierPoints[cur + 5] = t1;
                    cur += 3;
                    wasFlat = false;
                }
            }
        }
    }

    /**
     * Skips a point only when it equals the last emitted point exactly; otherwise appends (x, y,
     * w) and stores it in the shared pointBuffer.
     */
    void addPathPoint(float x, float y, float w) {
        if ((lastPoint != null && Math.abs(x - lastPoint.x) < 1e-4 && Math.abs(y - lastPoint.y) < 1e-4) &&  x == lastPoint.x && y == lastPoint.y) {
            return;
        }

        path.addTriple(x, y, w);
        pointBuffer.set(x, y);
        lastPoint = pointBuffer;
    }

    public float[] processCommands(List<PathSegment> commands, int offset, boolean overrideLastPoint, boolean useSelectivePointToCalc) {
        // Copied because lastPoint aliases pointBuffer, which the next addPathPoint overwrites.
        PUPointF savedPoint = lastPoint != null ? new PUPointF(lastPoint) : null;

        path.clear();

        lastCommand = null;
        endPoint = null;
        controlPoint = null;

        lastPoint = null;
        // With overrideLastPoint, the saved point is restored once output starts; without it, each
        // call starts fresh.
        if (overrideLastPoint && offset <= 0) {
            lastPoint = savedPoint;
        }

        for (PathSegment command : commands) {
            // The first offset commands only update geometry: with offset 2, commands 0 and 1 are
            // silent and command 2 is the first to emit, at which point the saved point is
            // restored.
            if (offset >= 0) {
                offset--;
                if (overrideLastPoint && offset < 0) {
                    lastPoint = savedPoint;
                }
            }
            // Commands before the first move are ignored; the error branches below clear
            // lastCommand, so later commands are ignored until the next move.
            if (lastCommand != null || command.isMove()) {
                lastCommand = command;
                lastWidth = width;
                width = command.width;
                if (endPoint != null) {
                    startPoint = endPoint;
                }
                switch (command.type) {
                    case 1: // move to
                        // Clearing lastPoint makes the next segment always emit its start point.
                        lastPoint = null;
                        endPoint = command.point1;
                        controlPoint = null;
                        break;
                    case 2: // line to
                        endPoint = command.point1;
                        controlPoint = null;
                        if (offset < 0) {
                            // Mode 3 writes start, end and the chord midpoint with 0 in the width
                            // slot; other modes sample the line evenly.
                            if (mode != 3) {
                                float ds = (float) Math.sqrt(getDesiredPointsSquareDistance(lastWidth * scale, width * scale));
                                float wd = lastWidth * scale;
                                float w2 = width * scale;
                                if (mode == 2) {
                                    wd += 2 * brushSize;
                                    w2 += 2 * brushSize;
                                }

                                float x0 = startPoint.x;
                                float y0 = startPoint.y;
                                float x1 = endPoint.x;
                                float y1 = endPoint.y;

                                float dx = x1 - x0;
                                float dy = y1 - y0;
                                float dw = w2 - wd;

                                // l is the chord length in spacing units, and ds becomes the t
                                // step: length 10 and spacing 3 give l ≈ 3.33 and interior points
                                // at t 0.3, 0.6, 0.9, plus both ends.
                                float l = (float) Math.hypot(dx, dy) / ds;

                                ds = 1f / l;

                                addPathPoint(x0, y0, wd);
                                for (float i = 1; i < l; i++) {
                                    float dt = i * ds;
                                    addPathPoint(dx * dt + x0, dy * dt + y0, wd + dw * dt);
                                }
                                addPathPoint(x1, y1, w2);
                            } else {
                                // add two initial triple points
                                path.addPoint(startPoint, lastWidth);
                                path.addPoint(endPoint, width);
                                // add control triple
                                path.addTriple((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2, 0f);
                            }
                        }
                        break;
                    case 3: // curve to
                        endPoint = command.point1;
                        controlPoint = command.point2;
                        if (offset < 0) {
                            generateBezierPoints();
                        }
                        break;
                    case 4: // curve to with reflected control point
                        // Needs a preceding curve; reflecting its control point through the
                        // current end gives the control for a smooth continuation.
                        if (controlPoint != null) {
                            reflectedPoint.set(
                                    2f * endPoint.x - controlPoint.x,
                                    2f * endPoint.y - controlPoint.y
                            );
                            endPoint = command.point1;
                            controlPoint = reflectedPoint;
                            if (offset < 0) {
                                generateBezierPoints();
                            }
                        } else {
                            Logger2.log("============= setLastProceedCommand(): COMMAND_CURVETO_REFLECTED   Wrong Order!!!!!");
                            lastCommand = null;
                        }
                        break;
                    default:
                        Logger2.log("============= setLastProceedCommand(): unknown vector command!!!!!");
                        lastCommand = null;
                }
            }
        }
        if (useSelectivePointToCalc && lastCommand != null && endPoint != null && lastPoint != null) {
            float dist = (float) Math.hypot(endPoint.x - lastPoint.x, endPoint.y - lastPoint.y);
        }
        float[] result;
        // Returns null when nothing was written; otherwise copies the whole buffer and clears it.
        if (path.size() == 0) {
            result = null;
        } else {
            result = path.copyRange(0, -1);
            path.clear();
        }
        return result;
    }

    /**
     * Spacing comes from chord geometry: with t as half the thinner width, 4·(t² − (t−h)²) is the
     * squared chord of a circle of radius t cut at depth h. Mode 2 uses h = brushSize/4; other
     * modes sum the chords at brushSize/4 and brushSize and divide by 5.2. Example: brushSize 4
     * and widths 8 and 10 give t 4, chords √28≈5.29 and 8, and a result of (13.29/5.2)²≈6.53. A t
     * below half a depth makes the root NaN, which is logged.
     */
    float getDesiredPointsSquareDistance(float width0, float width1) {
        float v1 = brushSize / 4f;
        float t = Math.min(width0, width1) / 2f;
        float x1 = (t*t - (t - v1)*(t - v1)) * 4f;
        float x3 = (t*t - (t - brushSize)*(t - brushSize)) * 4f;

        float v2;
        if (mode == 2) {
            v2 = (float) Math.sqrt(x1) / 1f;
        } else {
            double sq1 = Math.sqrt(x1);
            v2 = (float) (Math.sqrt(x3) + sq1) / 5.2f;
        }
        v2 = 1f * v2;

        if (Float.isNaN(v2)) {
            Logger2.log("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        }

        v1 = v2 * v2;

        if (Float.isNaN(v1)) {
            Logger2.log("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
        }

        return v1;
    }

}
