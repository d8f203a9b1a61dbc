/*
 * Contract for a node being edited on the canvas. It receives gesture input through onNewPoint,
 * onScale and onSingleTapUp, and its isFinishedOn methods say which events end the editing. It
 * exposes the DOM node it wraps, if any, and two visitor entry points let operation producers and
 * drawing code handle it.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import gesture.ScaleEvent;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public interface ActiveNode extends Traversable {
    void acceptProducerVisitor(OperationVisitor v);
    void acceptVisitor(DaltetroCurrentDrawingVisitor visitor);
    void finish();
    DaltetroDomNode getWrappedNode();
    boolean isDraggableWhileDrawing();
    boolean isFinishedOnNewScale();
    boolean isFinishedOnScaleEnd();
    boolean isFinishedOnTouchUp();
    boolean isWrappingCurrentNode();
    void onNewPoint(MotionEvent start, MotionEvent end, float dx, float dy, Traversable forwardTarget);
    void onScale(ScaleEvent event);
    void onSingleTapUp(MotionEvent event);
    void wipeDelayedDrawingState();
}
