/*
 * Base for active vector shapes, joining the DOM vector model with the ActiveNode contract.
 * Subclasses supply producer visitor dispatch, path building, gesture handling and most finish
 * conditions. Both visitor overloads pass the instance itself, and by default a shape finishes on
 * touch up but not on touch down.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import gesture.ScaleEvent;
import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomVectorImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public abstract class ActiveVectorBase extends DaltetroDomVectorImpl implements ActiveNode {

    @Override
    public abstract void acceptProducerVisitor(OperationVisitor v);

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * Subclasses build the shape's path from its stored data; ActiveVector re-parses the path
     * string on each call.
     */
    public abstract PathBuilder getEnumerablePath();

    @Override
    public void finish() {
    }

    @Override
    public abstract DaltetroDomNode getWrappedNode();

    @Override
    public abstract boolean isDraggableWhileDrawing();

    @Override
    public abstract boolean isFinishedOnNewScale();

    @Override
    public abstract boolean isFinishedOnScaleEnd();

    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public abstract boolean isWrappingCurrentNode();

    @Override
    public abstract void onNewPoint(MotionEvent start, MotionEvent end,
            float dx, float dy, Traversable forwardTarget);

    @Override
    public abstract void onScale(ScaleEvent event);

    @Override
    public abstract void onSingleTapUp(MotionEvent event);

    @Override
    public abstract void wipeDelayedDrawingState();
}
