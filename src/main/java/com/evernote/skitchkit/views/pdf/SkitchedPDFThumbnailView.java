/*
 * Draws a PDF page thumbnail and then paints one document's markup on top of it. A private
 * DocumentCanvas holds the document and turns the view's measured size into a model-to-view
 * transform. onMeasure passes that transform and the size to a CanvasHost renderer, and onDraw has
 * the renderer draw the document onto the same canvas. setDocument swaps the document and asks for
 * a redraw.
 */
package com.evernote.skitchkit.views.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.evernote.pdf.views.PDFThumbnailView;
import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.daltetro.render2.ShapePaint;

import app.stamp.ElbeTixFactory;

import app.daltetro.render3.CanvasHost;
import app.daltetro.render3.RendererTransform;

import app.markup.DocumentCanvas;

public class SkitchedPDFThumbnailView extends PDFThumbnailView {

    /**
     * Always a CanvasHost; it is typed as RendererTransform, so every use casts it back.
     */
    private RendererTransform thumbnailRenderer;
    /**
     * Created separately for each view, it only holds the document and computes the transform for
     * this thumbnail's size.
     */
    private DocumentCanvas viewState;

    protected ShapePaint shapePaint;


    public SkitchedPDFThumbnailView(Context context) {
        super(context);
        setupRenderer(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRenderer(context);
    }

    public SkitchedPDFThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupRenderer(context);
    }

    /**
     * Runs from every constructor, so the renderer and state exist before any measure or draw.
     */
    private void setupRenderer(Context context) {
        viewState = new DocumentCanvas();
        shapePaint = new ShapePaint();
        shapePaint.setAntiAlias(true);
        // Background colour 0 is fully transparent, so the markup layer does not hide the page
        // drawn underneath.
        thumbnailRenderer = new CanvasHost();
        ((CanvasHost) thumbnailRenderer).setPaint(shapePaint);
        ((CanvasHost) thumbnailRenderer).setBackgroundColor(0);

        // Stamps in the markup are drawn from a stamp set built with this context's resources.
        ElbeTixFactory stampThemeFactory = new ElbeTixFactory(context.getResources());
        ((CanvasHost) thumbnailRenderer).setStampSet(stampThemeFactory.createStampSet());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The page is drawn first so the markup lands on top of it.
        super.onDraw(canvas);

        // Without a document only the page thumbnail is drawn.
        if (viewState.getDocument() != null) {
            ((CanvasHost) thumbnailRenderer).setCanvas(canvas);
            ((CanvasHost) thumbnailRenderer).drawDocument(viewState.getDocument(), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is set before the transform is read, and it is recomputed on every measure, so
        // the markup follows size changes.
        viewState.setScreenWidthAndHeight(getMeasuredWidth(), getMeasuredHeight());

        ((CanvasHost) thumbnailRenderer).setModelToViewTransform(viewState.getModelToViewTransform());
        ((CanvasHost) thumbnailRenderer).setViewSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * @param document document to show in the thumbnail list
     */
    public void setDocument(DaltetroDomDocument document) {
        viewState.setDocument(document);
        invalidate();
    }

}
