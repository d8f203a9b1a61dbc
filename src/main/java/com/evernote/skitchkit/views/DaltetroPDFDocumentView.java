/*
 * Lays a drawing layer over scrolling PDF pages and decides who gets touches. When read-only,
 * touches fall through to FrameLayout and the pages scroll. When editable, every touch is taken
 * here and goes to the touch handler. The handler finds the node under the finger and reports
 * taps, drags and releases to its listeners, the drawing layer first. The pages, the drawing layer
 * and the shared view state are wired together in init. Most setters here just pass values on to
 * them.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.daltetro.render.RenderingHitDetector;
import app.markup.DaltetroShareView;
import app.path.GestureListener;
import elbetix.RenderResourceProvider;
import producer.CanvasPaint;

/**
 * A PDF being read or marked up: the scrolling pages, each drawing its page's markup, with one
 * drawing layer over them. While interacting, touches go to the drawing layer (through the touch
 * handler, which also tells its listeners); read-only, they scroll the pages.
 */
public class DaltetroPDFDocumentView extends FrameLayout {

    /** Turns touches on the pages into node taps, drags and releases for its listeners. */
    public class TouchHandler {
        /**
         * Listeners are told in the order they were added. The drawing layer, added in init, comes
         * first.
         */
        private final List<GestureListener> listeners = new LinkedList<>();
        private ContextualPopupView contextualPopup;
        private final GestureDetector detector;
        /**
         * Set on each finger-down and used by the tap, drag and release reports of that gesture.
         * It is reset to null once the finger lifts or the gesture is cancelled.
         */
        private DaltetroDomNode touchedNode;

        TouchHandler(Context context) {
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown keeps the detector reporting the taps and scrolls
                    // of this gesture.
                    touchedNode = hitTest(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    for (GestureListener listener : listeners) {
                        listener.onNodeTouch(touchedNode, e);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    for (GestureListener listener : listeners) {
                        // Every drag step of a gesture is reported with the node hit at
                        // finger-down, even when the finger has left it.
                        listener.onNodeDrag(e1, e2, dx, dy, touchedNode);
                    }
                    return true;
                }
            });
        }

        public void addGestureListener(GestureListener listener) {
            listeners.add(listener);
        }

        public void setContextualPopup(ContextualPopupView contextualPopup) {
            this.contextualPopup = contextualPopup;
        }

        boolean onTouch(MotionEvent event) {
            // The detector sees the event first, so a tap is reported to listeners before the
            // release below.
            detector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // The drawing layer hears the lift before the listeners do, and this happens for a
                // cancel too.
                drawingView.onTouchUp();
                for (GestureListener listener : listeners) {
                    listener.onNodeRelease(touchedNode, event);
                }
                touchedNode = null;
            }
            // Every event is consumed, so nothing reaches the views below while editing.
            return true;
        }
    }

    private ScrollableDaltetroPDFView pages;
    private MultiDaltetroActiveDrawingView drawingView;
    private DaltetroShareView state;
    private TouchHandler touchHandler;
    /**
     * One hit detector, shared with the drawing layer in init, so taps here and there use the same
     * hit detector.
     */
    private final RenderingHitDetector hitDetector = new RenderingHitDetector();
    /**
     * New views start read-only: touches scroll the pages until setReadOnly(false).
     */
    private boolean readOnly = true;
    /**
     * Set by the first editable touch and cleared only by endInteraction.
     */
    private boolean interacting;
    private boolean optimizeForTranslation;

    public DaltetroPDFDocumentView(Context context) {
        super(context);
        init(context);
    }

    public DaltetroPDFDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The pages are added before the drawing layer, so FrameLayout draws the drawing layer on top.
     * The state is set last, since setState needs both views.
     */
    private void init(Context context) {
        pages = new ScrollableDaltetroPDFView(context);
        drawingView = new MultiDaltetroActiveDrawingView(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(drawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawingView.setmMultiPageView(pages);
        drawingView.setFrameLayout(this);
        drawingView.setHitDetector(hitDetector);
        touchHandler = new TouchHandler(context);
        touchHandler.addGestureListener(drawingView);
        setState(new DaltetroShareView(context, pages));
    }

    /** The topmost node of the page under a view point, or null. */
    private DaltetroDomNode hitTest(float x, float y) {
        // Points outside every page hit nothing.
        if (!pages.containsPoint(new PointF(x, y))) {
            return null;
        }
        int page = pages.hitTest(x, y);
        DaltetroDomDocument document = pages.getMultipageDocument() == null ? null
                : pages.getMultipageDocument().getPage(page + 1);
        if (document == null) {
            return null;
        }
        float[] point = {x, y};
        // The view point is mapped in place into that page's coordinates before hit testing.
        pages.getPageAt(page).mapPoints(point);
        return hitDetector.hitTestDocument(document, point[0], point[1]);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When editable, every touch is taken from the child views, so it lands in onTouchEvent
        // below.
        return !readOnly;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (readOnly) {
            // Read-only touches get FrameLayout's default handling.
            return super.onTouchEvent(event);
        }
        interacting = true;
        return touchHandler.onTouch(event);
    }

    public TouchHandler getTouchHandler() {
        return touchHandler;
    }

    public DaltetroShareView getState() {
        return state;
    }

    /**
     * The state is told which pages it belongs to and is handed to the drawing layer. It must not
     * be null.
     */
    public void setState(DaltetroShareView state) {
        this.state = state;
        state.setMultiDaltetroView(pages);
        drawingView.setState(state);
    }

    public MultiDaltetroActiveDrawingView getDrawingView() {
        return drawingView;
    }

    public DaltetroMultipageDomDocument getDocument() {
        return pages.getMultipageDocument();
    }

    public void setMultipageDocument(DaltetroMultipageDomDocument document) {
        pages.setMultipageDocument(document);
    }

    public void setPDFProducer(CanvasPaint producer) throws Exception {
        pages.setPdfProducer(producer);
    }

    public void setElbeTixLoader(RenderResourceProvider loader) {
        pages.setElbeTixLoader(loader);
        // The loader goes to both the pages and the state. Calling this before setState means the
        // old state gets it instead.
        state.setElbeTixLoader(loader);
    }

    /** Read-only pages only scroll; otherwise touches mark them up. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Scrolling follows read-only mode: a read-only view scrolls, and an editable one does
        // not.
        pages.setScrollingEnabled(readOnly);
    }

    public void setScrollingEnabled(boolean enabled) {
        pages.setScrollingEnabled(enabled);
    }

    public void setOptimizeForTranslation(boolean optimize) {
        // Only stored here; nothing in this class reads it.
        optimizeForTranslation = optimize;
    }

    public boolean isInteracting() {
        return interacting;
    }

    /** Ends a markup interaction: what is being drawn is applied and the selection cleared. */
    public void endInteraction() {
        // The pending operation is applied before the selection is cleared.
        if (drawingView.getCurrentOperation() != null) {
            drawingView.applyCurrentOperation();
        }
        if (state.hasActiveNode()) {
            drawingView.clearActiveNode();
        }
        interacting = false;
    }

    public void editActiveNode() {
        drawingView.startEdit();
    }

    /** The 0-based page at the top of the view. */
    public int getCurrentPage() {
        try {
            // Page 0-based index under the top-left corner of the view. If the pages view rejects
            // that point, page 0 is assumed.
            return pages.hitTest(0, 0);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void goToPage(int page) {
        pages.scrollToPage(page);
    }

    public void setCurrentPage(float page) {
        // The fraction is dropped: 2.7 goes to page 2.
        goToPage((int) page);
    }

    /** The 1-based numbers of the pages that carry markup. */
    public List<Integer> getAnnotatedPages() {
        List<Integer> annotated = new ArrayList<>();
        DaltetroMultipageDomDocument document = getDocument();
        if (document != null) {
            for (DaltetroDomNode node : document.getChildren()) {
                // Every child of the document must be a page; any other child fails the cast.
                DaltetroDomDocument page = (DaltetroDomDocument) node;
                // Pages with markup but no page number are left out of the list.
                if (page.containsAnnotations() && page.getPageNumber() != null) {
                    annotated.add(page.getPageNumber());
                }
            }
        }
        return annotated;
    }

    /** Lets go of the PDF file and its rendered pages. */
    public void release() {
        // Only a producer that is FileBacked is closed; any other is left as it is.
        if (pages.getPdfProducer() instanceof producer.FileBacked) {
            ((producer.FileBacked) pages.getPdfProducer()).close();
        }
    }
}
