/*
 * Stacks a document layer, a drawing layer and a popup, and routes this frame's touches to them.
 * onTouchEvent gives every event to the ScaleGestureDetector first, and to the GestureDetector
 * only while no pinch is in progress. onDown hit-tests the touch into touchedNode, which the tap,
 * scroll and release handlers then share until ACTION_UP or ACTION_CANCEL clears it. Until
 * setViewState is called, hitTest returns null, panning and zooming are skipped and size changes
 * are not passed on.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.tasks.RenderFullSizeBitmapTask;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;

import app.daltetro.render.RenderingHitDetector;
import app.markup.DocumentCanvas;
import app.path.GestureListener;
import app.stamp.ElbeTixFactory;
import drawing.ToolType;
import gesture.ScaleEvent;

/**
 * The image being marked up: the document drawn below, the drawing layer above it and the
 * contextual popup of the selected node on top. Touches are hit-tested against the document and
 * handed to the drawing layer (and to the listener) as taps, drags and releases of nodes; a pinch
 * scales the node being edited or, with none, zooms the view; a drag with the pan tool moves it.
 */
public class DaltetroSingleDocumentView extends FrameLayout {
    private DaltetroDocumentView documentView;
    private DaltetroActiveDrawingView drawingView;
    private ContextualPopupView popupView;
    private DocumentCanvas viewState;
    private GestureListener listener;
    /**
     * One detector instance is handed to the drawing layer in init, so both this frame and the
     * drawing layer test against the same detector.
     */
    private final RenderingHitDetector hitDetector = new RenderingHitDetector();
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Set at each down by onDown and read by the tap, drag and release handlers; null when the
     * touch began over no selectable node or when there is no document.
     */
    private DaltetroDomNode touchedNode;

    public DaltetroSingleDocumentView(Context context) {
        super(context);
        init(context);
    }

    public DaltetroSingleDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        documentView = new DaltetroDocumentView(context);
        drawingView = new DaltetroActiveDrawingView(context);
        popupView = new ContextualPopupView(context);
        addView(documentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(drawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(popupView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The drawing layer is wired to this frame and the shared detector before any touch can
        // arrive.
        drawingView.setFrameLayout(this);
        drawingView.setHitDetector(hitDetector);
        drawingView.setDocView(this);
        // The popup uses the drawing layer's own operation producer, so popup actions and drawing
        // gestures make operations through one producer.
        popupView.setOperationProducer(drawingView.getOperationProducer());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Hit-testing is done once per gesture, at the down, so a drag that leaves the
                // node keeps acting on the node it started on.
                touchedNode = hitTest(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                drawingView.onNodeTouch(touchedNode, e);
                if (listener != null) {
                    listener.onNodeTouch(touchedNode, e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning happens only with the pan tool, on a drag that began over empty space,
                // while nothing is active. distanceX is the previous x minus the current x, so a
                // finger moving 10 px left gives 10 and the view translates by -10.
                if (viewState != null && viewState.getCurrentlySelectedTool() == ToolType.PAN
                        && touchedNode == null && !viewState.hasActiveNode()) {
                    viewState.translate(-distanceX, -distanceY);
                    return true;
                }
                // Any other drag goes to the drawing layer and then to the listener; e1 is the
                // gesture's down event and e2 the latest one.
                drawingView.onNodeDrag(e1, e2, distanceX, distanceY, touchedNode);
                if (listener != null) {
                    listener.onNodeDrag(e1, e2, distanceX, distanceY, touchedNode);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                drawingView.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom runs only when the drawing layer reports that it did not use the scale
                // and a view state exists. The factor and the pinch focus in view coordinates are
                // passed on.
                if (!drawingView.onScale(new ScaleEvent(detector.getScaleFactor(), 0f)) && viewState != null) {
                    viewState.zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                drawingView.onScaleEnd();
            }
        });
    }

    /** The topmost selectable node under a view point, or null. */
    private DaltetroDomNode hitTest(float x, float y) {
        // Returns null without a view state or document, so no node is ever touched before
        // setViewState.
        if (viewState == null || viewState.getDocument() == null) {
            return null;
        }
        // The point is mapped in place into document coordinates. For example, if the view shows
        // the document at 2x with no offset, the view point (100, 60) becomes (50, 30).
        float[] point = {x, y};
        Matrix viewToModel = viewState.getViewToModelTransform();
        viewToModel.mapPoints(point);
        return hitDetector.hitTestDocument(viewState.getDocument(), point[0], point[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so that it can follow the second finger. The gesture
        // detector is kept out during a pinch so that a pinch is not also read as a scroll or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Release is handled after both detectors, so onSingleTapUp, which fires on the same
        // ACTION_UP, still sees touchedNode before it is cleared. ACTION_CANCEL ends an
        // interrupted gesture the same way.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            drawingView.onTouchUp();
            if (listener != null) {
                listener.onNodeRelease(touchedNode, event);
            }
            touchedNode = null;
        }
        // Always consuming the event keeps the move and up events of every gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped before setViewState; that method pushes the current size itself.
        if (viewState != null) {
            viewState.setScreenWidthAndHeight(w, h);
        }
    }

    public void setViewState(DocumentCanvas viewState) {
        this.viewState = viewState;
        // When the view is already laid out, its size is pushed now, because onSizeChanged may
        // have run while no state was set. With a zero size, the next onSizeChanged does it.
        if (getWidth() != 0 && getHeight() != 0) {
            viewState.setScreenWidthAndHeight(getWidth(), getHeight());
        }
        // A default stamp loader is made from resources only when none is set. It must exist
        // before the line that calls createStampSet on it.
        if (viewState.getElbeTixLoader() == null) {
            viewState.setElbeTixLoader(new ElbeTixFactory(getResources()));
        }
        documentView.setViewState(viewState);
        drawingView.setState(viewState);
        popupView.setViewState(viewState);
        popupView.setStampRenderer(viewState.getElbeTixLoader().createStampSet());
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public DaltetroActiveDrawingView getDrawingView() {
        return drawingView;
    }

    /** Applies whatever is still being drawn, so that it is part of the document. */
    public void commitPendingOperation() {
        // Does nothing when no operation is in progress.
        if (drawingView.getCurrentOperation() != null) {
            drawingView.applyCurrentOperation();
        }
    }

    /** The document drawn at its own size, for saving. */
    public Bitmap createBitmap() {
        if (viewState == null || viewState.getDocument() == null) {
            return null;
        }
        // doInBackground is called directly, so the full-size render runs on the calling thread
        // and blocks it. Returns null without a document.
        return new RenderFullSizeBitmapTask(getContext(), viewState.getElbeTixLoader().createStampSet())
                .doInBackground(viewState.getDocument());
    }

    /** Starts cropping: the crop frame is drawn over the whole image. */
    public void startCrop() {
        if (viewState != null) {
            // Does nothing until a view state is set.
            viewState.setCurrentlySelectedTool(ToolType.CROP);
            drawingView.beginNewOperation();
        }
    }

    public void editActiveText() {
        drawingView.startEdit();
    }
}
