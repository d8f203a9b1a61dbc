package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.views.active.ActiveEllipse;

/**
 * Moves or resizes an ellipse: its path through the base class, and its centre. Undo restores
 * both.
 */
public class EllipseEditOperation extends VectorPathOperation {
    private final DaltetroDomEllipse mEllipse;
    private final DaltetroDomPoint mOldCenter;
    private final DaltetroDomPoint mNewCenter;

    public EllipseEditOperation(final ActiveEllipse ellipse) {
        super(ellipse);
        mEllipse = ellipse.getWrappedNode();
        mOldCenter = mEllipse.getCenter();
        // The view's centre is in view space; it is mapped into the model here.
        mNewCenter = ellipse.getCenter();
        ellipse.getViewToModelMatrix().mapPoint(mNewCenter);
    }

    @Override
    public void apply() {
        super.apply();
        mEllipse.setCenter(mNewCenter);
    }

    @Override
    public void unapply() {
        super.unapply();
        mEllipse.setCenter(mOldCenter);
    }
}
