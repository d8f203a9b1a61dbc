/*
 * Both path strings are computed up front, so apply and unapply just set one or the other and can
 * be repeated for redo and undo. The new path is the view's path mapped into model space, and its
 * bounds are kept for redraw.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.path.PathBuilder;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.views.active.ActiveVector;

/**
 * Swaps a vector node's path string, keeping the previous path for unapply. The node must wrap a
 * DaltetroDomVector, otherwise the cast throws.
 */
public class VectorPathOperation implements BoundingOperation {
    private DaltetroDomVector mNode;
    private String mPreviousPath;
    private String mNewPath;
    private transient RectF    domBounds;

    public VectorPathOperation(final ActiveVector path) {
        mNode = (DaltetroDomVector) path.getWrappedNode();
        // Read before anything changes the node, so unapply restores the path it held when the
        // operation was built.
        mPreviousPath = mNode.getPath();
        PathBuilder builder = path.getEnumerablePath();
        // The builder returned by the view is transformed directly; no copy is made here, so later
        // reads of that builder see model coordinates.
        builder.transform(path.getViewToModelMatrix());
        mNewPath = builder.toString();
        domBounds = builder.getBounds();
    }

    @Override
    public void apply() {
        mNode.setPath(mNewPath);
    }

    @Override
    public RectF getDomBounds() {
        return domBounds;
    }

    @Override
    public void unapply() {
        mNode.setPath(mPreviousPath);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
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
