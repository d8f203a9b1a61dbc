/*
 * Maps the canvas's selected tool to the active view that a drag or a tap starts, and a selected
 * node to its in-place editor. Drags and taps are decided separately. PEN, MARKER and STAMP act on
 * both, TEXT acts only on a tap, and the shape, CROP and PIXELATOR tools act only on a drag. Any
 * other tool, or a missing canvas or tool, gives null. A MARKER drag takes its view from the
 * single WetPenHolder instance instead of a new one, and both stamp paths share
 * createPendingStamp.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomTextImpl;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenHolder;

import app.markup.DocumentCanvas;

public class AnnotationViewFactory implements AnnotationViewProducer {
    /**
     * Supplies the resources for the crop view and hosts the text editor made on a TEXT tap;
     * createEditView uses its own drawing-view argument instead.
     */
    private final DaltetroActiveDrawingView drawingView;

    public AnnotationViewFactory(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    @Override
    public ActiveNode createViewForDrag(DocumentCanvas viewState) {
        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (viewState == null || viewState.getCurrentlySelectedTool() == null) {
            return null;
        }
        switch (viewState.getCurrentlySelectedTool()) {
            case ARROW:
                return new ArrowShape(viewState);
            case LINE:
                return new ActiveShapeView(viewState);
            case PEN:
                return new PenStrokeView(viewState);
            case MARKER:
                return WetPenHolder.getInstance().getOrCreate(viewState);
            case RECTANGLE:
                return new RectangleShape(viewState);
            case ROUND_RECT:
                return new RoundedRectangle(viewState);
            case CIRCLE:
                return new EllipseShape(viewState);
            case CROP:
                return new CropAction(viewState, drawingView.getResources());
            case PIXELATOR:
                return new RectDrawingTracker();
            case STAMP:
                return createPendingStamp(viewState);
            default:
                return null;
        }
    }

    @Override
    public ActiveNode createViewForTap(DocumentCanvas viewState) {
        if (viewState == null || viewState.getCurrentlySelectedTool() == null) {
            return null;
        }
        switch (viewState.getCurrentlySelectedTool()) {
            case TEXT:
                // A TEXT tap builds an empty text node styled from the canvas's current font size,
                // color and text style, then wraps it in a TextEditNode.
                DaltetroDomTextImpl text = new DaltetroDomTextImpl();
                DaltetroDomFont font = new DaltetroDomFont();
                font.setSize(viewState.getFontSize());
                text.setFont(font);
                text.setFillColor(new DaltetroDomColor(viewState.getCurrentlySelectedColor()));
                text.setTextStyle(viewState.getCurrentTextStyle());
                text.setText("");
                return new TextEditNode(text, drawingView);
            case PEN:
            case MARKER:
                return new ActiveDot(viewState);
            case STAMP:
                return createPendingStamp(viewState);
            default:
                return null;
        }
    }

    private ActiveNode createPendingStamp(DocumentCanvas viewState) {
        // Without a current stamp or a stamp loader this gives null, so a STAMP drag or tap then
        // starts nothing.
        if (viewState.getCurrentStamp() == null || viewState.getElbeTixLoader() == null) {
            return null;
        }
        // The size comes from one stamp set, and the PendingStamp gets another set from the same
        // loader together with the model-to-view transform.
        DaltetroDomRect size = viewState.getMatrixAdjustedStampSize(viewState.getElbeTixLoader().createStampSet());
        return new PendingStamp(viewState.getCurrentStamp(), viewState.getElbeTixLoader().createStampSet(),
                viewState.getModelToViewTransform(), size);
    }

    @Override
    public DaltetroEditModeNode createEditView(DaltetroDomNode node, DaltetroActiveDrawingView drawingView) {
        // Only text nodes have an in-place editor; every other node gives null.
        if (node instanceof DaltetroDomText) {
            return new TextEditNode((DaltetroDomText) node, drawingView);
        }
        return null;
    }
}
