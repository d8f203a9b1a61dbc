/*
 * Holds an active text node that starts with empty text and is edited by gestures. Pinch scaling
 * changes its font size, while drags and taps leave it unchanged. It wraps no DOM node, so
 * visitors receive the instance itself. It can be dragged while drawing and ends its editing only
 * on touch up.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import gesture.ScaleEvent;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveText extends DaltetroDomTextImpl implements ActiveNode {

    public ActiveText() {
        super();
        setText("");
    };

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.visitArrow(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // getWrappedNode returns null, so the visitor receives this node itself.
        visitor.execute(this);
    }

    @Override
    public void finish() {
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    /**
     * False because no existing DOM node is wrapped, matching the null from getWrappedNode.
     */
    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent end,
            float dx, float dy, Traversable forwardTarget) {
    }

    /**
     * Multiplies the current font size by the event's scale factor, so successive events compound:
     * size 12 with factor 1.5 becomes 18, and a further 1.5 makes it 27.
     */
    @Override
    public void onScale(ScaleEvent event) {
        DaltetroDomFont font = getFont();
        float size = getFont().getSize();
        font.setSize(event.getScaleFactor() * size);
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }
}
