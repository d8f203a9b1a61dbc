/*
 * Holds the two ends of a straight line in view coordinates, both replaced from a drag's first and
 * latest events. getEnumerablePath builds a fresh two-point path from them on each call, getPath
 * is that path's string, and the operation visitor receives the whole view through visitShape.
 * Stroke color and line width are read from the canvas once, at construction, so a later change of
 * color does not alter a line being drawn. Pinch and tap do nothing, and a new scale or scale end
 * finishes it.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import gesture.ScaleEvent;

/**
 * A straight line drawn by dragging, from the touch-down point to the current touch point, in
 * view coordinates.
 */
public class ActiveShapeView extends ActiveVectorBase {
    /**
     * All four are zero until the first onNewPoint, so a path asked for before any drag runs from
     * (0,0) to (0,0).
     */
    private float mStartX;
    private float mStartY;
    private float mEndX;
    private float mEndY;

    public ActiveShapeView(DocumentCanvas docCanvas) {
        setStrokeColor(new DaltetroDomColor(docCanvas.getCurrentlySelectedColor()));
        setLineWidth(docCanvas.getMatrixAdjustedLineWidth());
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.visitShape(this);
    }

    @Override
    public PathBuilder getEnumerablePath() {
        PathBuilder builder = new PathBuilder();
        builder.moveTo(mStartX, mStartY);
        builder.lineTo(mEndX, mEndY);
        return builder;
    }

    @Override
    public String getPath() {
        return getEnumerablePath().toString();
    }

    /**
     * A new point object is made on each call, so changing it does not move the line.
     */
    public DaltetroDomPoint getStartPoint() {
        return new DaltetroDomPoint(mStartX, mStartY);
    }

    public DaltetroDomPoint getEndPoint() {
        return new DaltetroDomPoint(mEndX, mEndY);
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        // Null because this view draws a new line and wraps no existing node.
        return null;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    /** e1 is the gesture's first event and e2 the latest, so both ends are replaced each time. */
    @Override
    public void onNewPoint(MotionEvent start, MotionEvent end, float dx, float dy, Traversable forwardTarget) {
        mStartX = start.getX();
        mStartY = start.getY();
        mEndX = end.getX();
        mEndY = end.getY();
    }

    @Override
    public void onScale(ScaleEvent event) {
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void wipeDelayedDrawingState() {
    }
}
