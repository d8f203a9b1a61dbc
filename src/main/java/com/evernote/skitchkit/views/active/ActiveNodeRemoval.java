/*
 * Wraps one node, which may be null, as an active node that only draws it. Visitors are forwarded
 * to the node, every gesture, producer and finish callback is empty, and each isFinished check
 * returns true, so any new scale, scale end or touch-up ends it.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import gesture.ScaleEvent;

/**
 * Keeps a node that was just deselected drawn in the active layer for a moment, so the selection
 * does not vanish at once. It makes no operation.
 */
public class ActiveNodeRemoval implements ActiveNode {
    private final DaltetroDomNode mNode;

    public ActiveNodeRemoval(DaltetroDomNode node) {
        mNode = node;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // With a null node nothing is drawn.
        if (mNode != null) {
            mNode.acceptVisitor(visitor);
        }
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        // A current-drawing visitor reaches the node only if it is also a DOM visitor; any other
        // visitor sees nothing.
        if (visitor instanceof DaltetroDomVisitor) {
            acceptVisitor((DaltetroDomVisitor) visitor);
        }
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
    }

    @Override
    public void finish() {
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return mNode;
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
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent end, float dx, float dy, Traversable forwardTarget) {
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
