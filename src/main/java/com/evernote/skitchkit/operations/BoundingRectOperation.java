/*
 * Grows the document frame so it encloses a given rectangle plus a 20-unit margin, as an undoable
 * step. setBoundingRect does the work: it needs the document already set, keeps the current frame
 * as the previous one and builds the enlarged frame. apply installs the enlarged frame and unapply
 * puts the kept one back. Subclasses call setDocument and then setBoundingRect from their
 * constructors.
 */
package com.evernote.skitchkit.operations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;

public class BoundingRectOperation implements Operation {
    /**
     * Transient, so Java serialization skips it while the two DOM rects are kept; unapply tests
     * this field, not mPreviousDomRect.
     */
    private transient RectF boundingRect;
    private DaltetroDomDocument mDocument;
    private DaltetroDomRect mNewDocRect;
    private DaltetroDomRect mPreviousDomRect;

    public BoundingRectOperation(DaltetroDomDocument doc, android.graphics.RectF bounds) {
        // If either argument is null nothing is stored, and apply and unapply then do nothing.
        if (doc != null && bounds != null) {
            this.setDocument(doc);
            this.setBoundingRect(bounds);
        }
    }

    /**
     * Leaves every field null; subclasses use it and call setDocument before setBoundingRect.
     */
    public BoundingRectOperation() {
    }

    public BoundingRectOperation(DaltetroDomDocument doc, BoundingOperation operation) {
        this(doc, operation.getDomBounds());
    }

    @Override
    public void apply() {
        if (mDocument != null && mNewDocRect != null) {
            mDocument.setFrame(mNewDocRect);
        }
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    public RectF getBoundingRect() {
        return boundingRect;
    }

    protected DaltetroDomDocument getDocument() {
        return mDocument;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }

    public void setBoundingRect(RectF bounds) {
        boundingRect = bounds;
        // Without a document only boundingRect is stored and no new frame is computed, so
        // setDocument has to come first.
        if (mDocument != null && bounds != null) {
            DaltetroDomRect currDocRect = mDocument.getFrame();
            RectF currFrameRect = currDocRect.getRectF();
            PointF maxDocSize = mDocument.getLargestHeightWidthBackground();

            // An axis may grow only while the largest background extent on it is at least the
            // current frame size; for example, a background width of 800 against a frame width of
            // 1000 keeps left and right fixed.
            boolean updateBoundsX = maxDocSize.x >= currFrameRect.width();
            boolean updateBoundsY = maxDocSize.y >= currFrameRect.height();

            // Example: frame left 0 and bounds left -50 give a new left of -70; an edge already
            // inside the frame stays where it is.
            if (boundingRect.left < currFrameRect.left && updateBoundsX) {
                currFrameRect.left = boundingRect.left;
                currFrameRect.left -= 20f;
            }

            if (boundingRect.top < currFrameRect.top && updateBoundsY) {
                currFrameRect.top = boundingRect.top;
                currFrameRect.top -= 20f;
            }

            if (boundingRect.right > currFrameRect.right && updateBoundsX) {
                currFrameRect.right = boundingRect.right;
                currFrameRect.right += 20f;
            }

            if (boundingRect.bottom > currFrameRect.bottom && updateBoundsY) {
                currFrameRect.bottom = boundingRect.bottom;
                currFrameRect.bottom += 20f;
            }

            // Both rects are set even when no edge moved: the new one for apply and the frame read
            // before the change for unapply.
            mNewDocRect = new DaltetroDomRect(currFrameRect);
            mPreviousDomRect = currDocRect;
        }
    }

    protected void setDocument(DaltetroDomDocument document) {
        mDocument = document;
    }

    @Override
    public void unapply() {
        // With a document but null bounds nothing was recorded, and this check skips the restore.
        if (mDocument != null && boundingRect != null) {
            mDocument.setFrame(mPreviousDomRect);
        }
    }
}
