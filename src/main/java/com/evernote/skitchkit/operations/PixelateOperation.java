/*
 * Builds a pixelated copy of a selected area over the document's background bitmap and inserts it
 * as a new bitmap node in the background layer. The constructor maps the selection into document
 * space, clamps it to the bitmap's visible crop, copies those pixels, then shrinks and re-enlarges
 * them and stores the result. Any early exit leaves no new bitmap and leaves shouldAddToBackstack
 * false, which makes apply do nothing.
 */
package com.evernote.skitchkit.operations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomPixelateBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

public class PixelateOperation implements Operation {
    private DaltetroDomDocument mDoc;
    private DaltetroDomPixelateBitmap mNewBitmap;
    private boolean mShouldPutOnBackstack;
    /**
     * clipRect holds the selection in document coordinates, and bitmapRect holds the same area in
     * the bitmap's own pixel coordinates.
     */
    private transient RectF clipRect;
    private transient RectF bitmapRect;

    public PixelateOperation(com.evernote.skitchkit.views.active.RectDrawingTracker drawingTracker, DaltetroActiveDrawingView view) {
        DaltetroDomBitmap domBitmap;
        app.markup.DocumentCanvas viewState = view.getViewState();
        mDoc = viewState.getDocument();
        this.clipRect = new RectF();
        this.bitmapRect = new RectF();
        Rect rect = drawingTracker.getBounds();
        viewState.getViewToModelTransform().mapRect(this.clipRect, new RectF(rect));
        DaltetroDomDocument document = this.mDoc;
        if (document != null) {
            DaltetroDomNodeImpl backgroundLayer = document.getBackgroundLayer();
            // Only the first child of the background layer is used, and it is cast to
            // DaltetroDomBitmap.
            domBitmap = (backgroundLayer.getChildren() == null || backgroundLayer.getChildren().size() == 0) ? null : (DaltetroDomBitmap) backgroundLayer.getChildren().get(0);
        } else {
            domBitmap = null;
        }
        if (domBitmap == null) {
            return;
        }
        Bitmap bitmapResource = domBitmap.getBitmap();
        if (bitmapResource == null) {
            return;
        }
        Rect frameRect = domBitmap.getFrame().getRect();
        RectF clip = this.clipRect;
        // Leaves when the selection lies wholly outside the bitmap's frame; the comparisons are
        // strict, so a selection that only touches an edge goes on.
        if (clip.top > frameRect.bottom || clip.left > frameRect.right || clip.right < frameRect.left || clip.bottom < frameRect.top) {
            return;
        }
        DaltetroDomRect cropRect = domBitmap.getCropRect();
        Rect crop = cropRect != null ? cropRect.getRect() : domBitmap.getFrame().getRect();
        // A selection outside the crop area becomes an empty rectangle, which gives a width of
        // zero below, so no bitmap is made.
        if (!RectF.intersects(this.clipRect, new RectF(crop))) {
            this.clipRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            // Clamp the selection to the visible part of the bitmap.
            RectF clamped = this.clipRect;
            float clipRight = clamped.right;
            float cropRight = crop.right;
            if (clipRight > cropRight) {
                clamped.right = cropRight;
            }
            float clipLeft = clamped.left;
            float cropLeft = crop.left;
            if (clipLeft < cropLeft) {
                clamped.left = cropLeft;
            }
            float clipBottom = clamped.bottom;
            float cropBottom = crop.bottom;
            if (clipBottom > cropBottom) {
                clamped.bottom = cropBottom;
            }
            float clipTop = clamped.top;
            float cropTop = crop.top;
            if (clipTop < cropTop) {
                clamped.top = cropTop;
            }
        }
        // Width and height are truncated to whole pixels; getPixels reads them row by row with a
        // stride of width.
        domBitmap.getFrameToBitmapMatrix().mapRect(this.bitmapRect, this.clipRect);
        RectF source = this.bitmapRect;
        float sourceRight = source.right;
        float sourceLeft = source.left;
        int width = (int) (sourceRight - sourceLeft);
        float sourceBottom = source.bottom;
        float sourceTop = source.top;
        int height = (int) (sourceBottom - sourceTop);
        if (width != 0 && height != 0) {
            int[] pixels = new int[width * height];
            bitmapResource.getPixels(pixels, 0, width, (int) sourceLeft, (int) sourceTop, width, height);
            Bitmap sourceBitmap = app.util.bitmap.BitmapLoader.loadBitmap("DaltetroPixelateOperation", width, height, Bitmap.Config.RGB_565);
            sourceBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Because height / divisor is integer division, roundAtLeastOne only lifts a zero to
            // 1. Example: 200 by 100 pixels uses divisor 16, cells of 12 by 6 and a 16 by 16 small
            // bitmap; 40 by 30 uses divisor 6, cells of 6 by 5 and a 6 by 6 bitmap.
            int divisor = (height < 64 || width < 64) ? 6 : 16;
            int cellHeight = roundAtLeastOne(height / divisor);
            int cellWidth = roundAtLeastOne(width / divisor);
            int scaledHeight = roundAtLeastOne(height / cellHeight);
            // Shrink and enlarge again without filtering to get the blocky look.
            Bitmap smallBitmap = Bitmap.createScaledBitmap(sourceBitmap, roundAtLeastOne(width / cellWidth), scaledHeight, false);
            Bitmap pixelatedBitmap = Bitmap.createScaledBitmap(smallBitmap, width, height, false);
            // The new node's frame is the clamped selection, so it sits over the same region its
            // pixels were copied from.
            DaltetroDomRect frame = new DaltetroDomRect(this.clipRect);
            DaltetroDomPixelateBitmap pixelateBitmap = new DaltetroDomPixelateBitmap();
            this.mNewBitmap = pixelateBitmap;
            pixelateBitmap.setFrame(frame);
            this.mNewBitmap.setBitmap(pixelatedBitmap);
            this.mShouldPutOnBackstack = true;
            // Only the two intermediate bitmaps are recycled; pixelatedBitmap is kept by the new
            // node.
            sourceBitmap.recycle();
            smallBitmap.recycle();
        }
    }

    /**
     * Rounds to the nearest int but turns 0 into 1, so cellWidth and cellHeight, which are later
     * used as divisors, are never 0.
     */
    private int roundAtLeastOne(float value) {
        int round = Math.round(value);
        return round == 0 ? 1 : round;
    }

    @Override
    public void apply() {
        DaltetroDomDocument document = this.mDoc;
        if (document == null || document.getBackgroundLayer() == null || !this.mShouldPutOnBackstack) {
            return;
        }
        // The bitmap is appended straight to the background layer's child list, after the existing
        // bitmap, while unapply removes it through the document.
        this.mDoc.getBackgroundLayer().getChildren().add(this.mNewBitmap);
    }

    @Override
    public void unapply() {
        DaltetroDomDocument document = this.mDoc;
        if (document != null) {
            document.remove(this.mNewBitmap);
        }
    }

    @Override
    public String getAnalyticsString() {
        return "pixelate_tool";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return this.mShouldPutOnBackstack;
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
}
