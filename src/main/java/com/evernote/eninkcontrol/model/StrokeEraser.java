/*
 * Splits ink strokes against an eraser region held in a SegmentedPath and sorts the pieces into
 * kept and removed lists. splitStroke expands reflected curves and replays the first cutIndex
 * commands without clipping. It then intersects each remaining line or curve chord with the
 * region's edges, cuts the command at those crossings and feeds every piece through
 * processCommand. processCommand classifies each piece by whether its chord midpoint lies inside
 * the region, and through flushStroke it closes the current piece whenever that state changes. All
 * working state lives in fields that splitStroke resets, so one instance handles one stroke at a
 * time.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;
import android.graphics.RectF;

import app.signature.PointBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Per-stroke working state lives in fields reset by splitStroke, so calls must not interleave on
 * one instance.
 */
public class StrokeEraser {
    /**
     * Region being erased; its bounds, contains(), rowIndex() and per-row edge buffers drive every
     * test below.
     */
    SegmentedPath path;
    /**
     * End point, width and timestamp of the last processed command; widths and times at cut points
     * are interpolated between these and the next command's values.
     */
    PUPointF lastPoint;
    float lastWidth;
    long lastTime;

    /**
     * Whether the piece being built lies inside the region; flushStroke reads it to pick the
     * target list.
     */
    boolean inside;

    InkStroke currentStroke;

    List<InkStroke> keptStrokes;
    List<InkStroke> removedStrokes;
    /**
     * Queue of expanded commands consumed from the front by pollCommand.
     */
    List<PathSegment> pendingCommands;

    StrokeEraser(SegmentedPath path) {
        this.path = path;
    }

    /**
     * Moves only update the last-point state and are never appended, so each stored piece begins
     * with the synthetic move added below. The inside test uses the chord midpoint, so a command
     * cut exactly at a crossing is judged by its middle rather than by endpoints lying on an edge.
     */
    private void processCommand(PathSegment command) {
        if (!command.isMove()) {
            boolean inside = path.contains(
                    (lastPoint.x + command.point1.x) / 2,
                    (lastPoint.y + command.point1.y) / 2
            );

            if (inside != this.inside) {
                if (!currentStroke.isFilled()) {
                    // Flushing before updating the flag files the finished piece under the state
                    // it was built in.
                    flushStroke();
                }
                this.inside = inside;
            }

            // When isFilled() reports true, a move to the previous end point goes in first so the
            // piece starts where the last command ended.
            if (currentStroke.isFilled()) {
                PathSegment move = PathSegment.moveToPoint(
                        lastPoint, lastWidth, lastTime
                );
                currentStroke.appendSegment(move);
            }
            currentStroke.appendSegment(command);
        }
        // Updated for moves too, so the next drawing command starts from the move target.
        lastPoint = command.point1;
        lastWidth = command.width;
        lastTime = command.timestamp;
    }

    /**
     * Files the current piece under the current inside flag and starts an empty stroke with the
     * same fixWidth and colour.
     */
    private void flushStroke() {
        if (inside) {
            removedStrokes.add(currentStroke);
        } else {
            keptStrokes.add(currentStroke);
        }
        currentStroke = new InkStroke(currentStroke.fixWidth, currentStroke.color);
    }

    /**
     * Returns false only when all three points lie beyond the same side of the bounds; a quadratic
     * curve stays inside the convex hull of its points, so it then cannot reach the box. Example:
     * bounds.left 10 and x values 2, 5, 8 give false.
     */
    private boolean isCurveInBounds(PUPointF A, PUPointF B, PUPointF C) {
        RectF bounds = path.bounds;
        return !(
                (A.x < bounds.left && B.x < bounds.left && C.x < bounds.left) ||
                        (A.x > bounds.right && B.x > bounds.right && C.x > bounds.right) ||
                        (A.y < bounds.top && B.y < bounds.top && C.y < bounds.top) ||
                        (A.y > bounds.bottom && B.y > bounds.bottom && C.y > bounds.bottom)
        );
    }

    /**
     * Same rejection for a straight segment, e.g. both y values above bounds.top give false.
     */
    private boolean isSegmentInBounds(PUPointF A, PUPointF B) {
        RectF boundary = path.bounds;
        return !(
                (A.x < boundary.left && B.x < boundary.left) ||
                        (A.x > boundary.right && B.x > boundary.right) ||
                        (A.y < boundary.top && B.y < boundary.top) ||
                        (A.y > boundary.bottom && B.y > boundary.bottom)
        );
    }

    private PathSegment pollCommand() {
        return !pendingCommands.isEmpty() ? pendingCommands.remove(0) : null;
    }

    /**
     * Caps the crossings used per command and sizes tParams.
     */
    private static final int MAX_CLIP_POINTS = 10;

    /**
     * Returns null when no part was inside, leaving dropList untouched; otherwise adds the inside
     * pieces to dropList and returns the outside pieces. For a stroke whose isFilled() is true it
     * clears dropList and returns an empty list.
     */
    List<InkStroke> splitStroke(InkStroke stroke, int cutIndex, List<InkStroke> dropList) {
        if (stroke.isFilled()) {
            dropList.clear();
            return new ArrayList<>();
        }

        currentStroke = new InkStroke(stroke.fixWidth, stroke.color);
        keptStrokes = new ArrayList<>();
        removedStrokes = new ArrayList<>();

        // Reflected curves (type 4) are rewritten as explicit curves, so the clipping loop only
        // sees moves, lines and explicit curves.
        List<PathSegment> expandedCommands = new ArrayList<>(stroke.commands.size());
        PUPointF endPoint = null;
        PUPointF controlPoint = new PUPointF();

        for (PathSegment command : stroke.commands) {
            switch (command.type) {
                case 1: // move to
                case 2: // line to
                    expandedCommands.add(command);
                    endPoint = command.point1;
                    break;
                case 3: // curve to
                    expandedCommands.add(command);
                    endPoint = command.point1;
                    controlPoint = command.point2;
                    break;
                case 4: // curve to with reflected control point
                    // Mirrors the previous control point through the current end point, e.g. end
                    // (5,5) and control (3,4) give (7,6); lines do not update controlPoint.
                    PUPointF reflected = new PUPointF(
                            2f * endPoint.x - controlPoint.x,
                            2f * endPoint.y - controlPoint.y
                    );
                    expandedCommands.add(PathSegment.curveToWithControls(
                            command.point1,
                            reflected,
                            command.width,
                            command.timestamp));

                    endPoint = command.point1;
                    controlPoint = reflected;
                    break;
            }
        }

        pendingCommands = expandedCommands;

        lastPoint = null;
        lastWidth = 0f;
        lastTime = 0;

        // The initial state comes from the first command's own point, not from a midpoint.
        PointF firstPoint = stroke.commands.get(0).point1;
        inside = path.contains(firstPoint.x, firstPoint.y);

        for (int i = 0; i < cutIndex; ++i) {
            PathSegment command = pollCommand();
            if (command == null) {
                break;
            }
            processCommand(command);
        }

        PathSegment command;
        double[] tParams = new double[MAX_CLIP_POINTS];
        while ((command = pollCommand()) != null) {
            if (command.isMove()) {
                processCommand(command);
                continue;
            }

            // Any other command type is dropped from the output.
            if (!command.isLine() && !command.isCurve()) {
                continue;
            }

            // Outside, with all points beyond one side of the bounds, no crossing is possible, so
            // the command is taken whole.
            if (!inside &&
                    !(command.isCurve() ?
                    isCurveInBounds(lastPoint, command.point1, command.point2) :
                    isSegmentInBounds(lastPoint, command.point1))) {
                processCommand(command);
                continue;
            }

            // Crossings are found against the straight chord from lastPoint to point1, even for
            // curves.
            int clipPointCount = 0;
            float minY = Math.min(lastPoint.y, command.point1.y);
            float maxY = Math.max(lastPoint.y, command.point1.y);

            // Scanning is skipped when the chord lies wholly above or below the bounds; clamping
            // keeps rowIndex inside the row array.
            if (!(minY > path.bounds.bottom) && !(maxY < path.bounds.top)) {
                if (minY < path.bounds.top) {
                    minY = path.bounds.top;
                }
                if (maxY > path.bounds.bottom) {
                    maxY = path.bounds.bottom;
                }

                ArrayList<SegmentedPath.CrossPoint> clipPoints = new ArrayList<>();
                SegmentedPath.CrossPoint crossPoint;
                PUPointF point = new PUPointF();

                int firstRow = path.rowIndex(minY);
                int lastRow = path.rowIndex(maxY);
                for (int row = firstRow; row <= lastRow; ++row) {
                    PointBuffer pointBuffer = path.rows[row];
                    if (pointBuffer != null) {
                        int size = pointBuffer.size();
                        // Each edge is four consecutive floats: x1, y1, x2, y2.
                        for (int i = 0; i < size; i += 4) {
                            float sx1 = pointBuffer.values[i];
                            float sy1 = pointBuffer.values[i + 1];
                            float sx2 = pointBuffer.values[i + 2];
                            float sy2 = pointBuffer.values[i + 3];

                            double ax = lastPoint.x;
                            double ay = lastPoint.y;
                            double bx = command.point1.x;
                            double by = command.point1.y;
                            double cx = sx1;
                            double cy = sy1;
                            double dx = sx2;
                            double dy = sy2;
                            double s1x = ax - bx;
                            double s1y = ay - by;
                            double s2x = cx - dx;
                            double s2y = cy - dy;
                            // Line-line intersection by determinants; a delta near zero means
                            // parallel or degenerate lines, which count as no crossing.
                            double delta = s1x * s2y - s1y * s2x;
                            boolean isOnEdge;
                            if (delta < 1e-4 && delta > -1e-4) {
                                isOnEdge = false;
                            } else {
                                double r = (ax * by - ay * bx);
                                double s = (cx * dy - cy * dx);
                                double x = (r * s2x - s1x * s) / delta;
                                double y = (r * s2y - s1y * s) / delta;
                                point.set((float) x, (float) y);
                                // The intersection of the infinite lines counts only if it falls
                                // inside both segments' boxes, each widened by 1e-5 for rounding.
                                isOnEdge = (x >= Math.min(ax, bx) - 1e-5) &&
                                        (x <= Math.max(ax, bx) + 1e-5) &&
                                        (y >= Math.min(ay, by) - 1e-5) &&
                                        (y <= Math.max(ay, by) + 1e-5) &&
                                        (x >= Math.min(cx, dx) - 1e-5) &&
                                        (x <= Math.max(cx, dx) + 1e-5) &&
                                        (y >= Math.min(cy, dy) - 1e-5) &&
                                        (y <= Math.max(cy, dy) + 1e-5);
                            }

                            if (isOnEdge) {
                                crossPoint = path.new CrossPoint(point, sx1, sy1, sx2, sy2);
                                // A crossing is dropped if an earlier one came from the same edge
                                // or lies within 1e-4 on both axes, so a vertex shared by two
                                // edges counts once.
                                for (SegmentedPath.CrossPoint test : clipPoints) {
                                    if ((test.sx1 == crossPoint.sx1 && test.sy1 == crossPoint.sy1 &&
                                            test.sx2 == crossPoint.sx2 && test.sy2 == crossPoint.sy2) ||
                                            (test.x >= crossPoint.x - 1e-4f && test.x <= crossPoint.x + 1e-4f &&
                                                    test.y >= crossPoint.y - 1e-4f && test.y <= crossPoint.y + 1e-4f)) {
                                        crossPoint = null;
                                        break;
                                    }
                                }
                                if (crossPoint != null) {
                                    clipPoints.add(crossPoint);
                                }
                            }
                        }
                    }
                }
                if (clipPoints.size() > 0) {
                    // Removes pairs from the middle of the list in the order found, keeping its
                    // first and last entries; 12 entries lose index 6 and then index 5, leaving
                    // 10.
                    while (clipPoints.size() > MAX_CLIP_POINTS) {
                        clipPoints.remove(clipPoints.size() / 2);
                        clipPoints.remove(clipPoints.size() / 2);
                    }
                    // The crossing parameter is measured along x, or along y for vertical chords:
                    // lastPoint.x 0, point1.x 10 and crossing x 4 give t 0.4.
                    if (lastPoint.x != command.point1.x) {
                        for (PointF crossPt : clipPoints) {
                            tParams[clipPointCount++] = Math.abs(
                                    (crossPt.x - lastPoint.x) / (command.point1.x - lastPoint.x)
                            );
                            if (clipPointCount == MAX_CLIP_POINTS) {
                                break;
                            }
                        }
                    } else {
                        for (PointF crossPt : clipPoints) {
                            tParams[clipPointCount++] = Math.abs(
                                    (crossPt.y - lastPoint.y) / (command.point1.y - lastPoint.y)
                            );
                            if (clipPointCount == MAX_CLIP_POINTS) {
                                break;
                            }
                        }
                    }
                }
                // Crossings arrive in row order, so they are sorted to cut from start to end.
                Arrays.sort(tParams, 0, clipPointCount);

                if (clipPointCount == 0) {
                    tParams[0] = 0;
                }
            }

            // With no crossing, the command goes through whole and is classified by its midpoint.
            if (clipPointCount == 0) {
                processCommand(command);
                continue;
            }

            // tScale is the absolute parameter of the last cut, and each t is rescaled onto the
            // remaining piece: for t 0.4 and 0.7 the first cut is at 0.4 and the second at
            // (0.7−0.4)/(1−0.4)=0.5 of the remainder.
            double tScale = 0;
            for (int i = 0; i < clipPointCount; ++i) {
                double prevScale = (tParams[i] - tScale) * (1.0 / (1.0 - tScale));
                double prevTakenRatio = (prevScale < 0.5) ? prevScale : (1.0 - prevScale);

                // Manhattan length of the remaining chord; after a cut, lastPoint already sits at
                // that cut.
                double currentDiffX = Math.abs(lastPoint.x - command.point1.x) + Math.abs(lastPoint.y - command.point1.y);

                // Example: length 10 and prevScale 0.97 give 0.3, which is skipped; tScale and
                // command stay unchanged, so the next t is still measured against this same piece.
                if (prevTakenRatio * currentDiffX < 0.5) { // skip too small intersection fragments
                    continue;
                }

                PathSegment part1, part2;
                // Width and timestamp at the cut are interpolated linearly between the piece's
                // ends.
                float width1 = (float) (lastWidth + prevScale * (command.width - lastWidth));
                long timestamp1 = lastTime + (long) (prevScale * (command.timestamp - lastTime));

                if (command.isLine()) {
                    part1 = PathSegment.lineToPoint(
                            lastPoint.lerp(command.point1, prevScale), width1, timestamp1
                    );
                    part2 = PathSegment.lineToPoint(
                            command.point1, command.width, command.timestamp
                    );
                } else {
                    // firstly, find appropriate scaling ratio
                    PUPointF celldrawBezierP0 = lastPoint;
                    // control2 is the curve point at parameter 0.5 (de Casteljau), and SCALE_BACK
                    // is the share of the path length via that point that lies before it.
                    // realScale maps the chord fraction piecewise linearly so that SCALE_BACK
                    // lands on 0.5. Lengths 3 and 7 give SCALE_BACK 0.3, then prevScale 0.15 gives
                    // 0.25 and 0.65 gives 0.75.
                    PUPointF celldrawBezierP2 = command.point1;
                    PUPointF control1 = command.point2;
                    PUPointF control2 = lastPoint.lerp(command.point2, 0.5).lerp(command.point2.lerp(command.point1, 0.5), 0.5);

                    double part1length = celldrawBezierP0.distanceTo(control2);

                    double SCALE_BACK = part1length / (part1length + control2.distanceTo(celldrawBezierP2));

                    double realScale;
                    if (prevScale > SCALE_BACK) {
                        realScale = 0.5 * (1 + (prevScale - SCALE_BACK) / (1 - SCALE_BACK));
                    } else {
                        realScale = 0.5 * prevScale / SCALE_BACK;
                    }

                    // De Casteljau split at realScale: P4 lies on the curve, and P1 and P3 become
                    // the control points of the two halves.
                    PUPointF celldrawBezierP1 = celldrawBezierP0.lerp(control1, realScale);
                    PUPointF celldrawBezierP3 = control1.lerp(celldrawBezierP2, realScale);
                    PUPointF celldrawBezierP4 = celldrawBezierP1.lerp(celldrawBezierP3, realScale);

                    part1 = PathSegment.curveToWithControls(celldrawBezierP4, celldrawBezierP1, width1, timestamp1);
                    part2 = PathSegment.curveToWithControls(celldrawBezierP2, celldrawBezierP3, command.width, command.timestamp);
                }

                // processCommand moves lastPoint, lastWidth and lastTime to the cut, so the
                // remainder is measured from there.
                processCommand(part1);
                command = part2;

                tScale = tParams[i];
            }

            // Emits whatever is left after the final cut.
            processCommand(command);
        }

        if (!currentStroke.isFilled()) {
            flushStroke();
        }

        if (removedStrokes.isEmpty()) {
            return null;
        }
        dropList.addAll(removedStrokes);
        return keptStrokes;
    }

    /**
     * Returns the index, counting moves, of the first line or curve whose points can reach the
     * bounds, or -1 if none can; for lines and explicit curves an index of 1 is reported as 0. It
     * expects a leading move so that endPoint is set.
     */
    int findFirstOutOfBounds(InkStroke stroke) {
        PUPointF endPoint = null;
        PUPointF controlPoint = new PUPointF();
        int result = 0;
        for (PathSegment command : stroke.commands) {
            switch (command.type) {
                case 1: // move to
                    endPoint = command.point1;
                    break;
                case 2: // line to
                    if (isSegmentInBounds(endPoint, command.point1)) {
                        return result != 1 ? result : 0;
                    }

                    endPoint = command.point1;
                    break;
                case 3: // curve to
                    if (isCurveInBounds(endPoint, command.point1, command.point2)) {
                        return result != 1 ? result : 0;
                    }

                    endPoint = command.point1;
                    controlPoint = command.point2;
                    break;
                case 4: // curve to with reflected control point
                    PUPointF reflected = new PUPointF(
                            2f * endPoint.x - controlPoint.x,
                            2f * endPoint.y - controlPoint.y
                    );

                    if (isCurveInBounds(endPoint, command.point1, reflected)) {
                        return result;
                    }

                    endPoint = command.point1;
                    controlPoint = reflected;
                    break;
            }
            ++result;
        }
        return -1;
    }
}
