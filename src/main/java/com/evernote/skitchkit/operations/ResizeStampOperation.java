/*
 * Commits a resize or tail rotation of a stamp, optionally along with the canvas growth its new
 * frame needs. The constructor maps the active stamp's view-space frame into model space and
 * records the old and new frame and tail angle. It passes the new frame to setBoundingRect so the
 * parent class computes the enlarged document frame. apply and unapply swap the stamp state and,
 * while canvas expansion is on, the document frame as well.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.views.active.TransformedStamp;

public class ResizeStampOperation extends BoundingRectOperation {

    private DaltetroDomStamp mStamp;
    private DaltetroDomRect mOldFrame;
    private DaltetroDomRect mNewFrame;
    private Integer mOldTail;
    private Integer mNewTail;
    private boolean mExpandingCanvas;

    public ResizeStampOperation(TransformedStamp activeStamp, DaltetroDomDocument doc) {
        // Must come before the setBoundingRect call at the end, which needs the document to
        // compute the enlarged frame.
        setDocument(doc);

        mExpandingCanvas = true;

        mStamp = activeStamp.getWrappedNode();
        mOldFrame = mStamp.getFrame();
        // Built from the active stamp's frame in view coordinates, then moved into model
        // coordinates with the stamp's view-to-model matrix.
        mNewFrame = new DaltetroDomRect(activeStamp.getFrame());
        (activeStamp.getViewtoModelMatrix()).mapRect(mNewFrame);

        // Stored as Integer, so a null angle from either side is kept as it is and passed back
        // unchanged.
        mOldTail = mStamp.getTailAngleInDegrees();
        mNewTail = activeStamp.getTailAngleInDegrees();

        this.setBoundingRect(mNewFrame.getRectF());
    }

    @Override
    public void apply() {
        if (mExpandingCanvas) {
            super.apply();
        }
        mStamp.setFrame(mNewFrame);
        mStamp.setTailAngleInDegrees(mNewTail);
    }

    /**
     * Set before apply and keep it unchanged until unapply. When off, both leave the document
     * frame alone and only the stamp changes.
     */
    public void setExpandingCanvas(boolean expandingCanvas) {
        mExpandingCanvas = expandingCanvas;
    }

    @Override
    public void unapply() {
        if (mExpandingCanvas) {
            super.unapply();
        }
        mStamp.setFrame(mOldFrame);
        mStamp.setTailAngleInDegrees(mOldTail);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }
}
