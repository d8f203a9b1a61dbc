/*
 * Draws and drives the editing layer of a document: the selected node, the gesture-driven
 * operation in progress, and a just-finished operation that stays visible for a short time.
 * Gesture callbacks (tap, drag, scale) create an ActiveNode through the annotation, translate or
 * edit producers and feed it events. When the gesture ends, applyCurrentOperation turns that node
 * into an Operation through the operation producer, applies it and may push it onto the
 * DocumentCanvas undo stack. setState must come before gestures, since several handlers read
 * viewState without a null check; the view then observes that DocumentCanvas and copies its
 * model-to-view transform on each change. currentOperation and delayedOperation are swapped under
 * stateLock, and delayed clean-up runs on a Handler after 250 ms.
 */
package com.evernote.skitchkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroEditModeNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.Operation;
import com.evernote.skitchkit.operations.OperationBuilder2;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.active.ActiveNode;
import com.evernote.skitchkit.views.active.ActiveNodeGroup;
import com.evernote.skitchkit.views.active.ActiveNodeRemoval;
import com.evernote.skitchkit.views.active.ActiveVectorBase;
import com.evernote.skitchkit.views.active.AnnotationViewFactory;
import com.evernote.skitchkit.views.active.AnnotationViewProducer;
import com.evernote.skitchkit.views.active.CropAction;
import com.evernote.skitchkit.views.active.FreehandStrokeView;
import com.evernote.skitchkit.views.active.NodeFactory;
import com.obnevio.oldEverTask.R;

import app.daltetro.render2.ShapePaint;
import app.daltetro.render2.TransformMatrix;

import app.path.GestureListener;

import app.daltetro.render.HitDetector;
import app.daltetro.render.RenderingHitDetector;

import logging.Logger2;

import app.daltetro.render3.DrawingVisitor;
import app.daltetro.render3.CanvasHost;
import app.daltetro.render3.ActiveRenderer;
import app.daltetro.render3.RendererTransform;

import gesture.ScaleEvent;

import app.stamp.ElbeTixFactory;

import elbetix.RenderResourceProvider;

import app.markup.DocumentCanvas;

import java.util.Observable;
import java.util.Observer;

public class DaltetroActiveDrawingView extends View implements Observer, GestureListener, FreehandStrokeView.DrawingOwner
{
    /**
     * Round joins and caps; the same paint object is handed to the renderer in initView.
     */
    private ShapePaint strokePaint;

    /**
     * Null until setState; read unguarded by the tap, drag and selection methods.
     */
    private DocumentCanvas viewState;
    /**
     * Always an ActiveRenderer here, so it is cast to CanvasHost and to
     * DaltetroCurrentDrawingVisitor wherever those roles are needed.
     */
    private DrawingVisitor renderer;

    /**
     * The ActiveNode that gesture events are fed to; replace it only through setCurrentOperation
     * so that wrappingOwner stays in step.
     */
    private ActiveNode currentOperation;

    // still drawn for a short time after it stops being the current operation
    private ActiveNode delayedOperation;

    /**
     * Optional, but setState dereferences it when the state has a stamp loader, so set it before
     * setState in that case.
     */
    private RenderingHitDetector hitDetector;

    private OperationVisitor operationProducer;
    private AnnotationViewProducer annotationViewProducer;
    private NodeFactory translateViewProducer;
    /**
     * True only while the current operation is a FreehandStrokeView owned by this view; onDraw and
     * onNodeDrag then skip their full-view postInvalidate.
     */
    private boolean wrappingOwner = false;
    /**
     * When false, onDraw skips the selected node, because a translate or group operation is
     * drawing it instead.
     */
    private boolean renderingActiveNode;

    /**
     * Set from onScaleBegin until onScaleEnd; drags are ignored in between.
     */
    private boolean scaling;

    /**
     * Bound to the thread that builds the view, so the delayed removals posted below run there.
     */
    private Handler handler = new Handler();

    private FrameLayout frameLayout;

    /**
     * setRendering(true) calls notifyAll on this to wake any thread waiting on it.
     */
    private final Object renderLock = new Object();
    /**
     * Guards the swaps of currentOperation, delayedOperation and wrappingOwner.
     */
    private final Object stateLock = new Object();

    /** The action mode started from this view, until it is destroyed. */
    private ActionMode actionMode;

    public DaltetroActiveDrawingView(Context context) {
        super(context);
        initView();
    }

    public DaltetroActiveDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DaltetroActiveDrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setDocView(DaltetroSingleDocumentView mDaltetroSingleDocumentView) {
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void initView() {
        // The selected node is drawn by default.
        renderingActiveNode = true;

        strokePaint = new ShapePaint();
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Draws only the live parts in the selected colour at the highlight width; the document
        // itself and shadows are turned off just below.
        renderer = new ActiveRenderer();
        ((CanvasHost) renderer).setPaint(strokePaint);
        ((ActiveRenderer) renderer).setStrokeColor(getContext().getResources().getColor(R.color.selected_color));
        ((ActiveRenderer) renderer).setStrokeWidth(getContext().getResources().getDimension(R.dimen.highlight_size));
        renderer.setRenderingDocument(false);
        ((CanvasHost) renderer).setDrawingShadows(false);

        // Each producer receives this view so that its nodes can call back into it.
        operationProducer = new OperationBuilder2(this);
        annotationViewProducer = new AnnotationViewFactory(this);
        translateViewProducer = new NodeFactory();
    }

    private boolean hasEditableActiveNode() {
        // Builds a whole edit view only to test it for null, so startEdit ends up building one
        // twice.
        return (viewState.getActiveNode() != null && ((AnnotationViewFactory) annotationViewProducer).createEditView(viewState.getActiveNode(), this) != null);
    }

    public void onTouchUp() {
        // Only operations that end on touch-up are applied; drawing of the selected node resumes
        // first.
        if (currentOperation != null && currentOperation.isFinishedOnTouchUp()) {
            setRenderingActiveNode(true);
            applyCurrentOperation();
        }
    }

    public boolean onScale(ScaleEvent event) {
        if (currentOperation != null)
        {
            currentOperation.onScale(event);
            // True tells the gesture source that the scale was consumed by the current operation.
            return true;
        }
        return false;
    }

    public void onScaleBegin() {
        if (viewState == null)
        {
            return;
        }

        if (currentOperation != null)
        {
            // An operation that does not end on a new scale is kept and goes on receiving onScale.
            if (currentOperation.isFinishedOnNewScale())
            {
                // Applying may already clear or delay the operation; it is set to null again so
                // that a group can take its place.
                applyCurrentOperation();
                synchronized (stateLock)
                {
                    setCurrentOperation(null);
                }
                if (viewState.hasActiveNode()) {
                    // Wraps the selection so the pinch transforms it; the group draws the node, so
                    // the plain selected-node drawing is switched off.
                    setCurrentOperation(new ActiveNodeGroup(translateViewProducer, viewState));
                    setRenderingActiveNode(false);
                }
            }
        }
        else
        {
            if (viewState.hasActiveNode())
            {
                setCurrentOperation(new ActiveNodeGroup(translateViewProducer, viewState));
                setRenderingActiveNode(false);
            }
        }
        // Set in every branch that passes the null check, even when no operation was created.
        scaling = true;
    }

    public void onScaleEnd() {
        // scaling is cleared whether or not anything is applied.
        if (currentOperation != null && currentOperation.isFinishedOnScaleEnd()) {
            applyCurrentOperation();
            setRenderingActiveNode(true);
        }
        scaling = false;
    }

    public void setRenderingActiveNode(boolean renderingActiveNode) {
        this.renderingActiveNode = renderingActiveNode;
    }

    @Override
    public void onNodeTouch(DaltetroDomNode node, MotionEvent event) {
        // Tapping the node the current operation is wrapping deselects it and finishes the
        // operation without applying it.
        if (node != null && currentOperation != null && currentOperation.isWrappingCurrentNode() && currentOperation.getWrappedNode() == node) {
            clearActiveNode();
            currentOperation.finish();
            setCurrentOperation(null);
            return;
        }

        // Checks run in order: tap on the selected node (edit it if editable, else deselect); tap
        // on another node outside crop mode (select it); tap on empty space with a selection,
        // unless editing text full screen (deselect); otherwise, with no operation, let the
        // producer create one for the tap.
        if (viewState.hasActiveNode() && viewState.getActiveNode() == node) {
            if (hasEditableActiveNode()) {
                startEdit();
                return;
            } else {
                clearActiveNode();
            }
        } else if (node != null && !viewState.isCropping()) {
            viewState.setActiveNode(node);
        } else if (viewState.hasActiveNode() && !viewState.isEditingTextFullScreen()) {
            clearActiveNode();
        } else if (currentOperation == null) {
            setCurrentOperation(((AnnotationViewFactory) annotationViewProducer).createViewForTap(viewState));
        }

        // Whichever operation is current, old or just created, receives the tap.
        if (currentOperation != null) {
            currentOperation.onSingleTapUp(event);
        }
    }

    @Override
    public void onNodeDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, DaltetroDomNode node) {
        if (scaling) {
            return;
        }

        // The first drag event with no operation decides its kind: a translatable node is selected
        // and moved from e1's position; anything else restores the previous tool, clears the
        // selection and asks the producer for a drawing operation.
        if (currentOperation == null){
            if(node != null && viewState.isNodeTranslatable(node)){
                if(viewState.getActiveNode() != node){
                    viewState.setActiveNode(node);
                }

                startTranslation(node, e1.getX(), e1.getY());
            } else {
                viewState.setCurrentToolToPreviouslySelectedTool();
                clearActiveNode();

                setCurrentOperation(annotationViewProducer.createViewForDrag(viewState));
            }


        }

        Traversable leaf = node;

        // a drag that starts on the drawing in progress moves that drawing
        if (leaf == null && hitDetector != null && currentOperation != null && currentOperation.isDraggableWhileDrawing()){
            // Tested at e1, the start point of the drag.
            if (((HitDetector) hitDetector).hitTest(currentOperation, e1.getX(), e1.getY())){
                leaf = currentOperation;
            }
        }

        if (currentOperation != null) {
            currentOperation.onNewPoint(e1, e2, distanceX, distanceY, leaf);
            // Freehand strokes skip this full-view redraw.
            if (!wrappingOwner) {
                postInvalidate();
            }
        }
    }

    @Override
    public void onNodeRelease(DaltetroDomNode node, MotionEvent event) {
    }

    public void applyCurrentOperation() {
        // The Operation is built before finish() is called on the live node; a null result means
        // nothing is applied and the live node is dropped.
        Operation operation = operationProducer.createArrowOperation(currentOperation);
        if (currentOperation != null) {
            currentOperation.finish();
        }

        if (operation != null) {
            operation.apply();
            // Only operations that ask for it are undoable; the undo stack is skipped while no
            // state is set.
            if (viewState != null && operation.shouldAddToBackstack()) {
                viewState.addOperationToUndoStack(operation);
            }
        }

        if (operation != null) {
            // Three outcomes: keep drawing for 250 ms, drop now, or neither, in which case the
            // node stays current and is still drawn.
            if (operation.shouldRemoveCurrentDrawingViewWithDelay()) {
                removeDrawingViewWithDelay();
            } else if (operation.shouldRemoveCurrentDrawingViewImmediately()) {
                clearCurrentOperation();
            }

            if (operation.shouldResetToDefaultTool()) {
                // Unlike the undo step above, this reads viewState without a null check.
                viewState.setDefaultToolAfterMark();
            }
        }else {
            clearCurrentOperation();
        }
    }

    public void clearActiveNode() {
        if (viewState.hasActiveNode())
        {
            // The removed node keeps being drawn as the delayed operation while ActiveNodeRemoval2
            // is posted to run 250 ms later; the state loses the node at once.
            setDelayedOperation(new ActiveNodeRemoval(viewState.getActiveNode()));
            setRenderingActiveNode(true);

            handler.postDelayed(new ActiveNodeRemoval2(this), 250);
            viewState.removeActiveNode();
        }
    }

    public void invalidateRegion(ActiveVectorBase drawingView, Rect region) {
        if (region != null) {
            // Pads by the line width, rounded, so stroke edges are redrawn: width 3.4 gives
            // (int)3.9 = 3, so region (10,10,50,50) becomes (7,7,53,53).
            int offset = (int)((viewState.getMatrixAdjustedLineWidth())+.5f);
            postInvalidate(region.left-offset, region.top - offset, region.right + offset, region.bottom + offset);

        } else {
            postInvalidate();
        }
    }

    public ActiveNode getCurrentOperation() {
        return currentOperation;
    }

    public DaltetroDomDocument getDocument() {
        return viewState.getDocument();
    }

    public FrameLayout getFrameLayout() {
        return frameLayout;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /** Keeps the action mode started from this view, so that clearing the markup can finish it. */
    @Override
    public ActionMode startActionMode(final ActionMode.Callback callback, int type) {
        // Wraps the caller's callback in a Callback2 so the field can be cleared on destroy; the
        // field holds whatever super returns, which may be null.
        actionMode = super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // Forwards to the caller only when it is itself a Callback2, otherwise uses the
                // default content rect.
                if (callback instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) callback).onGetContentRect(mode, view, outRect);
                } else {
                    super.onGetContentRect(mode, view, outRect);
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared before forwarding, so the callback already sees no stored mode.
                actionMode = null;
                callback.onDestroyActionMode(mode);
            }
        }, type);
        return actionMode;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (viewState != null)
        {
            // Unregisters from the state so it no longer holds this view as an observer.
            viewState.deleteObserver(this);
        }

    }

    public TransformMatrix getRenderTransform() {
        return ((CanvasHost) renderer).getTransform();
    }

    public OperationVisitor getOperationProducer() {
        return operationProducer;
    }

    public RendererTransform getRenderer() {
        return renderer;
    }

    public DocumentCanvas getViewState() {
        return viewState;
    }

    public NodeFactory getTranslateViewProducer() {
        return translateViewProducer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null && viewState != null) {
            ((CanvasHost) renderer).setCanvas(canvas);
            // Drawn in this order with the same canvas: selected node, current operation, delayed
            // operation, so later ones paint over earlier ones.
            if (viewState.hasActiveNode() && renderingActiveNode) {
                viewState.getActiveNode().acceptVisitor(renderer);
            }

            if (currentOperation != null) {
                currentOperation.acceptVisitor((DaltetroCurrentDrawingVisitor) renderer);
            }

            if (delayedOperation != null) {
                delayedOperation.acceptVisitor((DaltetroCurrentDrawingVisitor) renderer);
            }

            // Keeps requesting frames while anything live exists, which makes the draw loop
            // continuous; a freehand owner is left out, and the check uses any selected node even
            // when its drawing is switched off.
            if (viewState.getActiveNode() != null || (currentOperation != null && !wrappingOwner) || delayedOperation != null) {
                postInvalidate();
            }
        }
    }

    public void clearCurrentOperation() {
        synchronized (stateLock) {
            if (currentOperation != null) {
                // Lets the node drop its delayed drawing state before it is discarded.
                currentOperation.wipeDelayedDrawingState();
            }
            setCurrentOperation(null);
        }
    }

    public void removeDrawingViewWithDelay() {
        synchronized (stateLock) {
            // The operation moves to the delayed slot so onDraw keeps showing it for 250 ms, then
            // the slot is emptied and the view redrawn.
            setDelayedOperation(currentOperation);
            setCurrentOperation(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDelayedOperation(null);
                    postInvalidate();
                }
            }, 250);
        }
    }

    public void setAnnotationViewProducer(AnnotationViewProducer annotationViewProducer) {
        this.annotationViewProducer = annotationViewProducer;
    }

    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public void setHitDetector(RenderingHitDetector hitDetector) {
        this.hitDetector = hitDetector;
    }

    public void setOperationProducer(OperationVisitor operationProducer) {
        this.operationProducer = operationProducer;
    }

    public void setRendering(boolean rendering) {
        // Passing false has no effect.
        if (rendering) {
            synchronized (renderLock) {
                renderLock.notifyAll();
            }
        }
    }

    public void setState(DocumentCanvas state) {
        // Moves the observer registration from the old state to the new one; state must not be
        // null.
        if (viewState != null) {
            viewState.deleteObserver(this);
        }
        viewState = state;
        state.addObserver(this);

        ((CanvasHost) renderer).setTransform(state.getModelToViewTransform());
        // With a stamp loader, the hit detector and the renderer each receive the result of a
        // separate createStampSet call.
        RenderResourceProvider elbeTixLoader = viewState.getElbeTixLoader();
        if(elbeTixLoader != null) {
            ((CanvasHost) hitDetector).setStampSet(((ElbeTixFactory) elbeTixLoader).createStampSet());
            ((CanvasHost) renderer).setStampSet(((ElbeTixFactory) elbeTixLoader).createStampSet());
        }
    }

    public void setTranslateViewProducer(NodeFactory translateViewProducer) {
        this.translateViewProducer = translateViewProducer;
    }

    protected void setCurrentOperation(ActiveNode currentOperation) {
        synchronized (stateLock) {
            this.currentOperation = currentOperation;
            // A freehand stroke gets this view as its owner and wrappingOwner is raised; any other
            // node, or null, lowers it.
            if (currentOperation instanceof FreehandStrokeView) {
                (((FreehandStrokeView) currentOperation)).setOwner(this);
                wrappingOwner = true;
            } else {
                wrappingOwner = false;
            }
        }
        // Called outside the lock; as a plain invalidate it belongs on the UI thread.
        invalidate();
    }

    protected void setDelayedOperation(ActiveNode delayedOperation) {
        synchronized (stateLock) {
            // No redraw here; callers post one.
            this.delayedOperation = delayedOperation;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates from any other Observable are ignored.
        if (observable == viewState) {
            ((CanvasHost) renderer).setTransform(viewState.getModelToViewTransform());
            // The transform is copied on every change, but a redraw is requested only when
            // something live is on screen.
            if (viewState.getActiveNode() != null || currentOperation != null || delayedOperation != null) {
                invalidate();
            }
        }
    }

    public void beginNewOperation() {
        if (viewState != null) {
            // Any operation in progress is discarded without being applied, then a CropAction
            // takes its place.
            clearCurrentOperation();
            setCurrentOperation(new CropAction(viewState, getResources()));
        }
    }

    public void startEdit() {
        if (hasEditableActiveNode()) {
            // The edit view becomes the current operation, and its wrapped node becomes the
            // selection.
            DaltetroEditModeNode view = ((AnnotationViewFactory) annotationViewProducer).createEditView(viewState.getActiveNode(), this);
            view.startEdit(this);
            setCurrentOperation((ActiveNode)view);
            viewState.setActiveNode(view.getWrappedNode());
        } else {
            Logger2.log("Tried to call edit on non-editable node");
        }
    }

    public void enterFullScreenTextEdit() {
        viewState.setEditingTextFullScreen(true);
    }

    public void startTranslation(DaltetroDomNode node, float x, float y) {
        // x and y are view coordinates of the drag start; the translate view draws the node, so
        // the plain selected-node drawing is switched off.
        setRenderingActiveNode(false);
        setCurrentOperation(translateViewProducer.createTranslateView(node, viewState.getModelToViewTransform(), x, y));
    }

    public void exitFullScreenTextEdit() {
        viewState.setEditingTextFullScreen(false);
        // The flag is cleared before deselecting, so the selection is removed for good.
        clearActiveNode();
    }
}
