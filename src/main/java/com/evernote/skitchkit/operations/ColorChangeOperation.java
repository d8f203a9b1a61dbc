/*
 * Recolors the canvas's active node as one undoable step. It bundles a NodeColorOperation for the
 * currently selected color with a MultiNodeOperation built for the same node, and the inherited
 * composite apply and unapply run both.
 */
package com.evernote.skitchkit.operations;

import drawing.CanvasColor;
import drawing.StrokeSize;
import app.markup.DocumentCanvas;

public class ColorChangeOperation extends CompositeOperation {
    public ColorChangeOperation(DocumentCanvas viewState, CanvasColor previousColor, StrokeSize previousSize) {
        super();
        // The active node and the selected color are read from the canvas when this operation is
        // constructed, not when it is applied.
        addOperation(new NodeColorOperation(viewState.getActiveNode(), viewState.getCurrentlySelectedColor()));
        addOperation(new MultiNodeOperation(viewState.getActiveNode(), viewState));
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
