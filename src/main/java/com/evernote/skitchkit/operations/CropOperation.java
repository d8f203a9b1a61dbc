/*
 * Crops the document to a rectangle drawn on screen and makes the crop undoable. The constructor
 * does the work up front: it maps the crop rect from view to model coordinates, clamps it to the
 * current frame, decides whether it is worth applying, and precomputes each background bitmap's
 * old and new crop rect. apply then sets the new frame and crops, and unapply restores the old
 * frame and the recorded old crops. Both pass the document back to the shared DocumentCanvas.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import app.markup.DocumentCanvas;
import app.util.bitmap.SerializablePair;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.views.active.CropAction;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CropOperation implements Operation {

    /**
     * Marked transient, so it is not written if this object is serialized; whenever it is null,
     * apply and unapply return early.
     */
    private transient DocumentCanvas viewState;
    private DaltetroDomDocument mDocument;
    private DaltetroDomRect mOldFrame;
    private DaltetroDomRect mNewFrame;
    /**
     * Per background bitmap, first is its crop rect before this crop (possibly null) and second is
     * the crop rect set on apply.
     */
    private Map<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> mBitmapsToOldFrameNewFrame;
    /**
     * False when the crop is too small, matches the old frame, or was never computed; it also
     * decides whether this operation goes on the backstack.
     */
    private boolean mShouldApply;

    public CropOperation(CropAction cropAction, DocumentCanvas state) {
        this.viewState = state;
        Objects.requireNonNull(viewState, "view state or resources can not be null");
        mDocument = viewState.getDocument();
        // With no document the frames and the map stay null, so apply and unapply return early.
        if (mDocument == null) {
            return;
        }
        mBitmapsToOldFrameNewFrame = new HashMap<>();
        mOldFrame = mDocument.getFrame();
        RectF modelRect = new RectF(cropAction.getCropRect());
        Matrix viewToModelTransform = viewState.getViewToModelTransform();
        // mapRect changes modelRect in place, turning the on-screen crop into document
        // coordinates.
        viewToModelTransform.mapRect(modelRect);

        // A crop entirely outside the frame leaves mNewFrame null and mShouldApply false, so apply
        // only restores the previous tool.
        if (isCropOutOfBounds(modelRect, mOldFrame.getRect())) {
            return;
        }
        // After this, modelRect lies inside the old frame. mNewFrame and every bitmap crop below
        // are derived from the clamped rect.
        clampToFrame(mOldFrame, modelRect);
        mNewFrame = new DaltetroDomRect(modelRect);
        viewState.setContentScaleFactorIfNeeded();
        // The size check uses the new frame's area. For example, a 9 by 11 crop has an area of
        // 99, which is below 100, so the crop is rejected.
        boolean tooSmall = mNewFrame.getHeight() * mNewFrame.getWidth() < 100f;
        // roundedEquals compares against the clamped rect, so a crop that covers the whole frame
        // or more counts as unchanged.
        boolean didntChange = mOldFrame.roundedEquals(modelRect);
        mShouldApply = !tooSmall && !didntChange;

        // Without a background layer no bitmap crops are recorded, but the frame crop itself can
        // still be applied.
        if (mDocument.getBackgroundLayer() == null) {
            return;
        }

        for (DaltetroDomNode n : mDocument.getBackgroundLayer().getChildren()) {
            // Every child of the background layer must be a DaltetroDomBitmap; the cast throws
            // ClassCastException otherwise.
            DaltetroDomBitmap bitmap = (DaltetroDomBitmap) n;
            DaltetroDomRect oldCrop = bitmap.getCropRect();
            DaltetroDomRect newCrop;
            // A bitmap with no crop yet gets the new frame clamped to its own frame, and the null
            // old crop is stored so unapply sets it back to null.
            if (oldCrop == null) {
                RectF cropRect = new RectF(modelRect);
                clampToFrame(bitmap.getFrame(), cropRect);
                newCrop = new DaltetroDomRect(cropRect);
                mBitmapsToOldFrameNewFrame.put(bitmap, new SerializablePair<>(oldCrop, newCrop));
                continue;
            }
            // shrink the existing crop to fit inside the new frame
            RectF newCropRectF = oldCrop.getRectF();
            // Each edge only moves inward, so an existing crop can shrink but never grow. For
            // example, an old crop left of 0 with a new frame left of 50 becomes 50.
            if (newCropRectF.left < modelRect.left) {
                newCropRectF.left = modelRect.left;
            }
            if (newCropRectF.top < modelRect.top) {
                newCropRectF.top = modelRect.top;
            }
            if (newCropRectF.bottom > modelRect.bottom) {
                newCropRectF.bottom = modelRect.bottom;
            }
            if (newCropRectF.right > modelRect.right) {
                newCropRectF.right = modelRect.right;
            }
            newCrop = new DaltetroDomRect(newCropRectF);
            mBitmapsToOldFrameNewFrame.put(bitmap, new SerializablePair<>(oldCrop, newCrop));
        }
    }

    /**
     * Pulls each edge of modelRect inside oldFrame, changing it in place. For example, a frame
     * spanning 0..100 and a crop spanning -20..150 give 0..100. The last two checks stop the rect
     * from inverting: when the crop lies past the frame, left is set equal to right, giving zero
     * width.
     */
    private void clampToFrame(DaltetroDomRect oldFrame, RectF modelRect) {
        RectF oldFrameRectF = oldFrame.getRectF();
        if (modelRect.right > oldFrameRectF.right) {
            modelRect.right = oldFrameRectF.right;
        }
        if (modelRect.left < oldFrameRectF.left) {
            modelRect.left = oldFrameRectF.left;
        }
        if (modelRect.bottom > oldFrameRectF.bottom) {
            modelRect.bottom = oldFrameRectF.bottom;
        }
        if (modelRect.top < oldFrameRectF.top) {
            modelRect.top = oldFrameRectF.top;
        }

        if (modelRect.left > modelRect.right) {
            modelRect.left = modelRect.right;
        }
        if (modelRect.top > modelRect.bottom) {
            modelRect.top = modelRect.bottom;
        }
    }

    /**
     * The comparisons are strict, so a crop that just touches a frame edge counts as in bounds and
     * is then clamped to zero width or height.
     */
    private boolean isCropOutOfBounds(RectF modelRect, Rect frameRect) {
        return modelRect.top > frameRect.bottom
               || modelRect.left > frameRect.right
               || modelRect.right < frameRect.left
               || modelRect.bottom < frameRect.top;
    }

    @Override
    public void apply() {
        // Even when nothing is applied, the tool is switched back to the one selected before the
        // crop tool.
        if (viewState == null || mDocument == null || mNewFrame == null || !mShouldApply) {
            if (viewState != null) {
                viewState.setCurrentToolToPreviouslySelectedTool();
            }
            return;
        }
        mDocument.setFrame(mNewFrame);
        viewState.setDocument(mDocument);
        Set<Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>>> entrys = mBitmapsToOldFrameNewFrame.entrySet();
        for (Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> e : entrys) {
            DaltetroDomRect newCrop = e.getValue().second;
            e.getKey().setCropRect(newCrop);
        }
        viewState.setCurrentToolToPreviouslySelectedTool();

    }

    @Override
    public boolean shouldAddToBackstack() {
        // Only crops that passed the size and change checks go on the backstack.
        return mShouldApply;
    }

    @Override
    public void unapply() {
        // When the crop was out of bounds, mOldFrame is set and the map is empty, so this only
        // sets the unchanged frame again.
        if (viewState == null || mDocument == null || mOldFrame == null) {
            return;
        }
        mDocument.setFrame(mOldFrame);
        viewState.setDocument(mDocument);
        Set<Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>>> entrys = mBitmapsToOldFrameNewFrame.entrySet();
        for (Map.Entry<DaltetroDomBitmap, SerializablePair<DaltetroDomRect, DaltetroDomRect>> e : entrys) {
            DaltetroDomRect oldCrop = e.getValue().first;
            e.getKey().setCropRect(oldCrop);
        }

    }

    @Override
    public String getAnalyticsString() {
        return null;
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
        return false;
    }
}
