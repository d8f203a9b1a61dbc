/*
 * Turns an active on-screen node into the Operation that commits it to the document, using visitor
 * double dispatch. createArrowOperation takes the lock, clears currentOperation, and caches the
 * canvas, document and view-to-model transform. It then lets the node call back one of the visit
 * or execute methods, which stores its operation in currentOperation, and returns that stored
 * value. Callbacks that build BoundingOperations go through setOperation, which wraps them in a
 * BoundingCompositeOperation. The callbacks read the cached fields, so they use whatever canvas
 * and document the last create call stored.
 */
package com.evernote.skitchkit.operations;

import app.markup.DocumentCanvas;
import app.daltetro.render2.TransformMatrix;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.ActiveEllipse;
import com.evernote.skitchkit.views.active.ActiveLine;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeGroup;
import com.evernote.skitchkit.views.active.ActivePolygon;
import com.evernote.skitchkit.views.active.ActiveShapeView;
import com.evernote.skitchkit.views.active.ActiveText2;
import com.evernote.skitchkit.views.active.ActiveVector;
import com.evernote.skitchkit.views.active.ActiveVectorBase;
import com.evernote.skitchkit.views.active.ActiveGroupView;
import com.evernote.skitchkit.views.active.ArrowShape;
import com.evernote.skitchkit.views.active.CropAction;
import com.evernote.skitchkit.views.active.EllipseShape;
import com.evernote.skitchkit.views.active.PendingStamp;
import com.evernote.skitchkit.views.active.RectDrawingTracker;
import com.evernote.skitchkit.views.active.RectangleShape;
import com.evernote.skitchkit.views.active.RoundedRectangle;
import com.evernote.skitchkit.views.active.TextEditNode;
import com.evernote.skitchkit.views.active.TransformedArrow;
import com.evernote.skitchkit.views.active.TransformedStamp;
import com.evernote.skitchkit.views.active.wetpen.WetInkStroke;

import java.util.concurrent.locks.ReentrantLock;

public class OperationBuilder2 implements OperationVisitor {

    /**
     * Result slot that the visitor callbacks write and createArrowOperation returns; it stays null
     * when the callback sets nothing, as visitArrow does.
     */
    private Operation currentOperation;
    private DaltetroActiveDrawingView drawingView;

    private DocumentCanvas viewState;
    private DaltetroDomDocument document;
    private TransformMatrix viewToModelTransform;

    /**
     * Serializes the create calls so that one call's cached fields and result are not mixed with
     * another's.
     */
    private ReentrantLock lock;

    public OperationBuilder2(DaltetroActiveDrawingView drawingView) {
        this.drawingView = drawingView;
        lock = new ReentrantLock();
    }

    @Override
    public Operation createArrowOperation(ActiveNode node) {
        // A null node returns null without taking the lock.
        if (node == null) {
            return null;
        }
        lock.lock();
        try {
            // Cleared first so that a callback which sets nothing yields null instead of the
            // previous call's result.
            currentOperation = null;
            viewState = drawingView.getViewState();
            document = viewState.getDocument();
            viewToModelTransform = viewState.getViewToModelTransform();
            // The node picks the matching callback below, which runs on this thread while the lock
            // is still held.
            node.acceptProducerVisitor(this);
            return currentOperation;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Operation createOperation(DaltetroDomNode zoneToDelete) {
        // Removes the canvas's current active node from its document, or returns null when there
        // is no drawing view or canvas.
        if (drawingView == null || drawingView.getViewState() == null) {
            return null;
        }
        return new RemoveNodeOperation(drawingView.getViewState().getDocument(), drawingView.getViewState().getActiveNode());
    }

    @Override
    public Operation createStampOperation(DaltetroDomStamp node, String text, Integer angle) {
        // Refreshes the cached fields under the lock like createArrowOperation, but builds the
        // StampEditOperation directly instead of visiting a node.
        lock.lock();
        try {
            viewState = drawingView.getViewState();
            document = viewState.getDocument();

            viewToModelTransform = viewState.getViewToModelTransform();
            return new StampEditOperation(node, text, angle, document);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The final currentOperation is the given operation wrapped in a BoundingCompositeOperation
     * with the cached canvas, and the canvas's content scale factor is updated on each call.
     */
    private void setOperation(BoundingOperation operation) {
        currentOperation = operation;

        currentOperation = new BoundingCompositeOperation(operation, viewState);

        viewState.setContentScaleFactorIfNeeded();
    }

    @Override
    public void execute(TextEditNode node) {
        //if it exists, we are going to edit it.
        if (document.containsNode(node.getTextNode())) {
            // Membership in the cached document decides between edit and create; only the create
            // path is wrapped by setOperation.
            currentOperation = new TextEditOperation(node, drawingView);
        } else {
            //if it doesn't yet exist, create the new text node.
            DaltetroDomText text = node.getTextNode();
            setOperation(new TextOperation(text, document, drawingView.getRenderer()));
        }
    }

    @Override
    public void execute(PendingStamp node) {
        setOperation(
            new StampOperation(node, viewToModelTransform,
                document, viewState.getElbeTixLoader()));
    }

    @Override
    public void visitFill(TransformedArrow node) {
        // Stored directly, without the BoundingCompositeOperation wrapper.
        currentOperation = new ArrowEditOperation(node, document);
    }

    @Override
    public void visitArrow(ActiveNode node) {
        // ignore
    }

    @Override
    public void visitRectangle(RectangleShape shape) {
        setOperation(
            new RectangleOperation(shape, viewToModelTransform, document));
    }

    @Override
    public void visitEraser(ActiveLine node) {
        setOperation(new LineEditOperation(node));
    }

    @Override
    public void visitRoundRectangle(RoundedRectangle shape) {
        setOperation(
            new RoundRectangleOperation(shape, viewToModelTransform, document));
    }

    @Override
    public void visitSelection(ActiveEllipse node) {
        setOperation(new EllipseEditOperation(node));
    }

    @Override
    public void visitText(EllipseShape shape) {
        setOperation(
            new EllipseCreateOperation(shape, viewToModelTransform, document));
    }

    @Override
    public void execute(ActiveText2 node) {
        currentOperation = new TextStyleOperation(node, document, drawingView.getRenderer());
    }

    @Override
    public void execute(ArrowShape shape) {
        setOperation(
            new ArrowCreateOperation(shape, viewToModelTransform, document));
    }

    @Override
    public void visitShape(ActiveShapeView node) {
        setOperation(
            new LineCreateOperation(node, viewToModelTransform, document));
    }

    @Override
    public void visitStroke(ActivePolygon node) {
        setOperation(new PolygonEditOperation(node));
    }

    @Override
    public void visitLayer(ActiveNodeGroup node) {
        // Groups are handed to LayerOperation together with this builder instead of being wrapped.
        currentOperation = new LayerOperation(node.getNodes(), this);
    }

    @Override
    public void execute(ActiveVector node) {
        setOperation(new VectorPathOperation(node));
    }

    @Override
    public void execute(RectDrawingTracker node) {
        currentOperation = new PixelateOperation(node, drawingView);
    }

    @Override
    public void execute(ActiveVectorBase node) {
        setOperation(
            new MarkerOperation(node, viewToModelTransform, document));
    }

    @Override
    public void execute(CropAction node) {
        // Uses the cached canvas, which CropOperation requires to be non-null.
        currentOperation =
            new CropOperation(node, viewState);
    }

    @Override
    public void execute(TransformedStamp node) {
        currentOperation = new ResizeStampOperation(node, document);
    }

    @Override
    public void visitWetPen(WetInkStroke node) {
        currentOperation = new WetPenOperation(node, drawingView);
    }

    @Override
    public void execute(ActiveGroupView node) {
        currentOperation = new ChangeTextOperation(node, document);
    }
}
