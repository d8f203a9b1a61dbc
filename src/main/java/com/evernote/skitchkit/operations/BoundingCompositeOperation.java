/*
 * Chains the given bounding operation, a BoundingRectOperation that grows the canvas frame to that
 * operation's DOM bounds, and a ToolSwitchOperation for the canvas, added in that order as one
 * composite. The analytics string and every should flag are taken from the wrapped bounding
 * operation, with null or false when none is held.
 */
package com.evernote.skitchkit.operations;

import app.markup.DocumentCanvas;

/**
 * Use this when a CompositeOperation has the same backstack,
 * drawingview behavior as the main BoundingOperation
 */
public class BoundingCompositeOperation extends CompositeOperation {

    /**
     * Source of every delegated answer below; the rect and tool-switch children add nothing to
     * them.
     */
    private BoundingOperation mBoundingOperation;

    public BoundingCompositeOperation(BoundingOperation operation, DocumentCanvas canvas) {
        super();
        mBoundingOperation = operation;
        addOperation(operation);
        // The enlarged frame is computed here from operation.getDomBounds() at construction time,
        // so those bounds must already be final when the composite is built.
        addOperation(new BoundingRectOperation(canvas.getDocument(), operation));
        addOperation(new ToolSwitchOperation(canvas));
    }

    @Override
    public String getAnalyticsString() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.getAnalyticsString();
        } else {
            return null;
        }
    }

    @Override
    public boolean shouldAddToBackstack() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldAddToBackstack();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldRemoveCurrentDrawingViewImmediately();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldRemoveCurrentDrawingViewWithDelay();
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        if (mBoundingOperation != null) {
            return mBoundingOperation.shouldResetToDefaultTool();
        } else {
            return false;
        }
    }
}
