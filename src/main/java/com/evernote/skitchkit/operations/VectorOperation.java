/*
 * Sets a vector's line width to the tool size and restores the width read at construction on
 * unapply.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomVector;

/**
 * Gives an existing stroke the tool's line width; unapply restores the old width.
 */
public class VectorOperation implements Operation {
    private final DaltetroDomVector mVector;
    private final float mOldWidth;
    private final float mNewWidth;

    public VectorOperation(DaltetroDomVector vector, float toolSize) {
        mVector = vector;
        // The old width is read at construction. Changes made to the vector between construction
        // and apply are not what unapply returns to.
        mOldWidth = vector.getLineWidth();
        mNewWidth = toolSize;
    }

    @Override
    public void apply() {
        mVector.setLineWidth(mNewWidth);
    }

    @Override
    public void unapply() {
        mVector.setLineWidth(mOldWidth);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Not put on the backstack, so the width change cannot be undone from there.
        return false;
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
        // The selected tool goes back to the default once the width has changed.
        return true;
    }
}
