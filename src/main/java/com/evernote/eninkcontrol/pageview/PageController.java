/*
 * Coordinates a paged ink canvas: it owns the zoom and pan view matrix and the page scroll
 * position, routes touch and key input by mode, and drives scroll and zoom animations. Touches
 * enter proceedTouchEvent. In draw mode they all go to the multi-touch handler; otherwise they
 * pass through the zoom gesture, then the active selection, and finally the touch dispatcher.
 * viewMatrix and inverseViewMatrix are shared by every coordinate mapping, so each change here
 * re-inverts at once. Scroll changes go through setPageScrollPos, which re-lays out the pages. A
 * running animation registers itself in the animation field, and touches are refused until it
 * ends.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.InkEventListener;
import com.evernote.eninkcontrol.config.ConfigStore;
import com.evernote.eninkcontrol.model.ContentItem;
import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageUpdate;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.model.UndoItem;
import com.evernote.eninkcontrol.mutitouch.TouchManager;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;

import java.util.HashSet;
import java.util.List;

import app.signature.ProgressAnimation;
import backend.PageBackend;
import app.curve.StrokeRecognizer;
import app.zoom.gesture.GestureBase;
import app.zoom.gesture.TouchZoomHandler;
import app.ink.TouchDispatcher;
import logging.Logger2;
import app.notebook2.NotebookManager;
import notebook.RenderFlags;
import app.notebook2.StorePage;
import ink.pagerender.PageLayout;
import ink.pagerender.PageRenderer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import inkbuffer.SharedBufferConfig;

/**
 * Notebook manager callbacks arrive through onStateChanged and onChanged between registerListeners
 * and unregisterListeners.
 */
public abstract class PageController implements PageBackend, NotebookManager.NotebookListener {
    public static float[] penPattern = new float[]{3f,  8f ,    5f,11f ,   6f,14f,     5f,11f};
    public InkControl host;

    public ConfigStore config;
    public Context context;
    int mode = 1; // 1 = draw, 2 = text, 3 = select

    PageView pageView;
    PageRenderer renderView;
    NotebookManager notebookManager;
    
    /**
     * Event time of the last ACTION_UP that reached the long-press check in non-draw modes.
     */
    long lastEventTime = 0;

    protected TouchDispatcher inputHandler;
    public InkStrokeCollector inkScroller;
    public SelectionController selectionController;
    public PageTouchController overlayController;
    public PageManager pageLayout;
    public long currentPage;
    /**
     * The scroll or inertia animation now running. Each animation's constructor sets it, and it is
     * cleared when the animation finishes or is stopped. While it is non-null, proceedTouchEvent
     * refuses events and isGestureActive reports true.
     */
    ProgressAnimation animation = null;

    /**
     * Overwritten from config.defaultScrollMode in the constructor. Only 1 and 2 count as
     * scrollable, and page stepping and getViewedPageForPoint work only for 1.
     */
    int scrollMode = 2; // 1 = vertical, 2 = horizontal
    // scrolling
    public int scrollX = 0;
    public int maxScrollY = 0;
    /**
     * Horizontal offset that setPageScrollPos stores in horizontal mode; position-based scrolls
     * pass it along unchanged.
     */
    public int scrollX2 = 0;
    /**
     * Vertical offset, zero at the top and negative further down. Page stepping reads -scrollY as
     * the distance scrolled, and getMinScrollY gives the lowest value, e.g. -2200 for three
     * 1000-px pages in an 800-px viewport.
     */
    public int scrollY = 0;
    /**
     * Page-relative offset kept when scrollByOffset runs before the page has a height;
     * refreshAfterLayout and relayoutPage retry it once layout is known.
     */
    public float pendingOffset = 0f;

    // layout
    public float[] penWidths = new float[]{7,    10,   14, 10};        // default width
    /**
     * Shared scratch buffer for point mapping; its first two entries hold a result only until the
     * next method reuses it.
     */
    protected float tempValues[] = new float[9];
    /**
     * Scratch rectangle as left, top, right, bottom, used to map the view's corners through a
     * matrix when checking for gaps at the edges.
     */
    protected float tempPoints[] = new float[4];
    /**
     * Receives Matrix.getValues output; index 0 is the x scale, which the zoom code treats as the
     * current zoom factor.
     */
    protected float matrixValues[] = new float[9]; // matrix values
    protected PageLayout pageGeometry;
    protected int[] screenLocation = new int[2];

    float[] handleMargins = new float[]{10, 5, 5, 5};
    
    // gesture
    Matrix matrixCache = new Matrix();
    Matrix matrixCache2 = new Matrix();
    /**
     * Defaults that the constructor replaces with dimensions read from resources.
     */
    float strokeWidthSteady = 4f;
    float strokeWidthInDrag = 1f;
    float dashSize = 10f;

    public StrokeRecognizer renderQueue = new StrokeRecognizer();

    TouchManager multiTouchHandler;
    float lastTouchX;
    float lastTouchY;
    /**
     * Summed path length of the primary pointer since ACTION_DOWN, not its net displacement. It is
     * compared against twice the touch slop for long press and for starting a two-finger gesture.
     */
    double touchDistance;
    int activePointerId;
    /**
     * Zero means no primary touch is being tracked; ACTION_UP, ACTION_CANCEL and the primary
     * ACTION_POINTER_UP reset it.
     */
    long touchDownTime;

    /**
     * Pen color in col and style in row. The pen setters change this object in place and then pass
     * it to the collector.
     */
    IntPoint penSettings = null;
    Paint strokePaint = new Paint();
    Paint textPaint = new TextPaint();
    
    private TouchZoomHandler zoomGesture = new TouchZoomHandler();
    /**
     * Output matrix that the zoom gesture fills on each touch and that is then handed to
     * applyTransform.
     */
    private Matrix gestureMatrix = new Matrix();
    public Matrix viewMatrix = new Matrix();    // scale & translate
    /**
     * Every method here that changes viewMatrix re-inverts it into this matrix straight after, so
     * view-to-content mapping stays in step.
     */
    public Matrix inverseViewMatrix = new Matrix();    // scale & translate

    public boolean enabled = true;

    /**
     * PageUpdateTask scheduled 500 ms after ACTION_UP or after a finished gesture; the next
     * ACTION_DOWN removes it from uiHandler.
     */
    Runnable longPressCallback = null;
    /**
     * Set only at the end of the constructor and cleared by reportReason.
     */
    private boolean initialized = false;

    /**
     * View coordinates of the touch that began the pending tap; handleDrag measures slop from here
     * and selectItemsUnderTap hit-tests it.
     */
    private Point downPoint = new Point();
    // true while a tap may still turn into a selection
    private boolean selectionPending = false;

    /**
     * Gate for mode, pen, undo, redo and restart changes. In draw mode it refuses while the
     * multi-touch handler still blocks; otherwise it resets touch state as a side effect and
     * allows the change. In other modes it refuses while the touch dispatcher is busy.
     */
    private boolean canModify() {
        if ( isDrawMode() ) {
            if ( multiTouchHandler.shouldBlock(false) ) {
                // All pending actions have to terminate first.
                return false;
            }
            resetTouchState();
        } else if ( inputHandler.isBusy() ) {
            // input handler is busy
            return false;
        }
        return true;
    }

    /**
     * Absolute scroll with border checking, so the host may veto the move.
     */
    public boolean scrollToPosition( int x, int y ) {
        return setPageScrollPos( x, y, true );
    }

    public int getMode() {
        return mode;
    }

    /**
     * Asks the host first when checkBorders is set. It then stores only the axis that matches the
     * scroll mode, re-lays out the pages and flushes the host. Returns false when vetoed or when
     * both values equal the current ones. Example: in vertical mode with scrollY -100, a call with
     * y -150 stores -150 and returns true.
     */
    public boolean setPageScrollPos(
            int x, int y,
            boolean checkBorders) {
        int height = pageGeometry.pageRect.height();
        int count = notebookManager.getPageCount();
        int oldX = scrollX2;
        int oldY = scrollY;

        // The host receives the old and new positions negated, plus 0 and the negated minimum
        // scroll as the allowed range.
        if ( checkBorders ) {
            // let the host decide whether the scrolling is allowed
            if (
                    host.canScrollBy(
                            -oldX, -oldY,
                            -x, -y,
                            0,
                            -getMinScrollY())
            ) {
                // the next scrolling is allowed
            } else {
                return false;
            }
        }

        // This test runs before the mode filter, so a call that differs only on the inactive axis
        // still goes on to relayout.
        if ( y == scrollY &&
                x == scrollX2  ) {
            // no change at all
            return false;
        }

        if ( isVerticalScroll() ) {
            scrollY = y;
        }

        if ( isHorizontalScroll() ) {
            scrollX2 = x;
        }

        pageLayout.layoutPages();

        host.flush();
        Logger2.log( String.format( "============= setPageScrollPos(): {%d.%d}",
                scrollX2, scrollY ));
        return  x != oldX ||
                y != oldY ;
    }

    /**
     * Size and page number come from the notebook looked up by currentPage; relayoutPage feeds
     * both into the page geometry.
     */
    public PUSizeF getPageSize() {
        StorePage note = notebookManager.getNotebookById( currentPage );
        return new PUSizeF( note.getSize(), note.getPageNumber() );
    }

    public IntPoint getPenSettings() {
        return penSettings;
    }

    /**
     * Scrolls by whole pages. The first step always goes through host.scrollBy(±1). Any
     * remaining pages are animated or jumped depending on length. Returns false when count is 0,
     * when the host refuses, or when a single step is all there is.
     */
    public boolean scrollByPages(
        int count,
        boolean checkBorders ) {
        if ( isDrawMode() ) {
            resetTouchState();
        }

        if ( count == 0 ) {
            // nothing to do
            return false;
        }
        int ret = host.scrollBy(
                count > 0 ? 1 : -1,
                checkBorders );
        if ( ret==0) {
            // next page not available
            return false;
        }

        // The first page was already moved by the call above, so only the rest is left; for count
        // 1 or -1 nothing remains and the method returns false.
        int remaining = Math.abs( count ) - 1;

        if ( remaining == 0) {
            // current page scrolling complete
            return false;
        }

        int height = pageGeometry.viewportHeight;
        // Duration in ms is 500 per viewport height of remaining pages, using integer division.
        // Remaining 2 in a 1000-px viewport gives 1, which is jumped; remaining 2 in a 40-px
        // viewport gives 25, which animates.
        int t = remaining * 500/ height;

        if (t < 20) {
            // too small for an animation
            host.scrollBy( count > 0 ? remaining : -remaining, checkBorders );
        } else {
            // The animation starts itself on construction and registers as the controller's
            // animation, so no reference is kept here.
            new ScrollDeltaAnimation(0, count > 0 ? remaining : -remaining, checkBorders, t, false, null);
        }
        return true;
    }

    /**
     * Scale of the current notebook relative to a 2000-unit reference: size 1000 gives 0.5.
     */
    public float getPageScale() {
        StorePage note = notebookManager.getNotebookById(currentPage);
        return note.getSize() / 2000.0f;
    }

    /**
     * Order matters. Pen settings exist before initComponents hands them to the ink collector.
     * Both views get the controller before anything renders. The touch manager and dispatcher are
     * built before the sub-controllers, and initialized turns true only at the very end.
     */
    PageController(
            InkControl host,
            PageView pagingView,
            PageRenderer renderView,
            PageLayout geometry) {
        this.host = host;

        ConfigStore config = ConfigStore.getInstance(host.getContext());
        this.config = config;
        penSettings = new IntPoint(config.lastPenColor, config.lastPenStyle);

        context = pagingView.getContext();

        this.scrollMode = config.defaultScrollMode;

        this.pageView = pagingView;

        // renderer
        this.renderView = renderView;

        this.pageGeometry = geometry;

        pagingView.setController(this);
        renderView.setController(this);

        if ( !this.host.isInkEnabled() ) {
            // shared buffer rendering init
            SharedBufferConfig.init();
        }

        // Starts unzoomed: an identity matrix and its identity inverse.
        viewMatrix.reset();
        viewMatrix.invert(inverseViewMatrix);

        Resources resources = context.getResources();
        // Selection line widths and the dash size come from dimension resources, so they follow
        // screen density.
        strokeWidthSteady = resources.getDimension(com.obnevio.oldEverTask.R.dimen.ink_selection_line_width_steady);
        strokeWidthInDrag = resources.getDimension(com.obnevio.oldEverTask.R.dimen.ink_selection_line_width_in_drag);
        dashSize = resources.getDimension(com.obnevio.oldEverTask.R.dimen.ink_selection_dash_size);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(4f);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);

        textPaint.setTextSize(14);
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);

        multiTouchHandler = new TouchManager(this);
        inputHandler = new TouchDispatcher( this );

        initComponents();
        isPageEditable();
        initialized = true;
    }

    /**
     * Adds one stroke to the page under its write lock, and the finally block releases the lock
     * even if adding or refreshing throws. The page is saved before the stroke is added, then
     * refreshed, and its regions are rebuilt.
     */
    public void applyPageUpdate(PageView2 page, Stroke stroke, IntPoint penSettings) {
        page.lockWrite();
        try {
            page.page.isSaved();
            page.page.save();
            stroke.getBounds();
            page.page.addStroke(stroke, penSettings);
            page.refresh(0L);
            page.rebuildRegions();
        } finally {
            page.unlockWrite();
        }
    }

    /**
     * The view's shape hit test runs first; the host is asked only when the view does not take the
     * touch.
     */
    public boolean hitTest(int x, int y, boolean longPress) {
        return pageView.handleShapeTouch(x, y, longPress) || host.hitTestPage(x, y, longPress);
    }
    /**
     * Draw mode reports the multi-touch handler's touch count, text mode the selection's shapeType
     * value, and select mode gives 0.
     */
    public int getSelectionCount() {
        if ( isDrawMode() ) {
            return multiTouchHandler.getTouchCount();
        } else if ( isTextMode() ) {
            return selectionController.shapeType;
        } else {
            return 0;
        }
    }

    // maps page coordinates back to view coordinates
    public final Matrix getPageInverseMatrix(PageView2 viewedPage) {
        Matrix inverse = new Matrix();
        Matrix pagePos = getPageMatrix( viewedPage );
        pagePos.invert( inverse );
        return inverse;
    }

    // maps view coordinates to coordinates of the given page
    public final Matrix getPageMatrix(PageView2 viewedPage) {
        PageLayout layout = pageGeometry;
        if ( layout==null) {
            // With no geometry there is no mapping; mapPointsToPage turns this into a false
            // result.
            return null;
        }
        // A point is mapped by inverseViewMatrix first (it is pre-concatenated last), then shifted
        // by the page origin, then mapped by the layout's inverse matrix. A fresh matrix is
        // returned on each call.
        Matrix matrix = new Matrix( layout.inverseMatrix );

        if ( viewedPage != null ) {

            Point start;

            start = new Point();
            PageManager manager = pageLayout;
            // The page origin is the index times the page size plus the manager's scroll offset,
            // on both axes. Example: index 2, page size (0,1000) and offset (0,-300) give
            // (0,1700). A page not in the list, or a null page, gets no shift.
            int pageIndex = manager.pages.indexOf(viewedPage);

            if ( pageIndex >= 0 ) {
                start.set(manager.pageSize.x * pageIndex + manager.scrollOffset.x,
                        manager.pageSize.y * pageIndex + manager.scrollOffset.y);
            } else {
                start.set(0, 0);
            }

            matrix.preTranslate(
                -start.x,
                -start.y);
        }
        matrix.preConcat(inverseViewMatrix);
        return matrix;
    }

    // translate the position of the view
    public void translateScrollPos(int dx, int dy, boolean checkBorders) {
        // Zero deltas return before any host check or log.
        if ( dx == 0 && dy == 0) {
            // no change ==> not adjust
            return;
        }
        Logger2.log( String.format( "=========== translateScrollPos: dy=%d", dy ));
        // A null rect adds no dirty region and only requests a render.
        if ( setPageScrollPos( scrollX2 +dx, scrollY +dy, checkBorders ) ) {
            // layout changed
            requestRenderRect( null );
        }
    }

    // finds the page under a view point and stores its matrix in returnValue
    public PageView2 getViewedPageForPoint(float touchX, float touchY, final Matrix returnValue) {
        float[] xy = tempValues;
        xy[0] = touchX;
        xy[1] = touchY;
        // Maps into layout coordinates through tempValues, so the caller's values stay unchanged.
        inverseViewMatrix.mapPoints(xy);
        PageView2 page = pageLayout.getPageForTouch((int) tempValues[0], (int) tempValues[1]);
        // With no page under the point this returns null and leaves returnValue unchanged;
        // otherwise returnValue must not be null.
        if ( page == null ) {
            return null;
        }
        // Throws for any non-vertical mode, after the page lookup.
        if ( !isVerticalScroll() ) {
            throw new RuntimeException("getViewedPageForPoint() Not implemented for Horizontal scrolling yet");
        }
        returnValue.set(getPageMatrix(page));
        return page;
    }

    // All pages displayed in the view
    public void getVisiblePages(List<PageView2> returnValue, Point scrollOffset, Point pageSize) {
        PageManager manager = pageLayout;
        List<PageView2> pages = manager.pages;
        returnValue.clear();
        // Copies every page the manager holds, not only those on screen; both output points are
        // optional.
        returnValue.addAll(pages);
        if ( scrollOffset != null ) {
            scrollOffset.set(manager.scrollOffset.x, manager.scrollOffset.y);
        }
        if ( pageSize != null ) {
            pageSize.set(manager.pageSize.x, manager.pageSize.y);
        }
    }

    public boolean hasSoftKeyboard() {
        // True when the configuration reports any keyboard type other than KEYBOARD_NOKEYS; the
        // pen setters schedule their delayed toggles only when this is false.
        return context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Zooms about the view center: move the center to the origin, scale, then move it back, so the
     * center stays fixed. With width 1000 and scale 1.1, x 500 still maps to 500.
     * adjustZoomedLayout then clamps the zoom to 1..3 and re-renders everything.
     */
    private void zoomBy( float scale ) {
        if ( isDrawMode() ) {
            resetTouchState();
        }
        float cx = ((View) host).getWidth();
        float cy = ((View) host).getHeight();
        viewMatrix.postTranslate(-cx/2, -cy/2);
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate(cx/2, cy/2);
        viewMatrix.invert(inverseViewMatrix);
        adjustZoomedLayout(false, true);
    }

    /**
     * Shows a toast naming where live strokes are rendered, read from the canvas render view, and
     * returns true. Returns false without a toast when ink is disabled or the renderer is another
     * type.
     */
    private boolean toggleLiveStrokesStatus() {
        if ( this.host.isInkEnabled() && this.renderView instanceof PageCanvasRenderView) {
            boolean rendering = ((PageCanvasRenderView)renderView).isStrokesVisible();
            Toast toast = Toast.makeText(pageView.getContext(),
                rendering ? "Live Strokes rendering on surface" : "Live Strokes rendering at onDraw()",
                Toast.LENGTH_SHORT);
            toast.show();
            View view = toast.getView();
            if ( view != null ) {
                view.bringToFront();
            }
            return true;
        }
        return false;
    }

    /**
     * When supported, it shows the current shared-buffer state and then calls reportReason, which
     * asks the host to finish saving with a test reason if canModify allows. Returns true whenever
     * ink is enabled and the renderer is the canvas view, supported or not.
     */
    private boolean toggleSharedBufferMode() {
        if (this.host.isInkEnabled() && this.renderView instanceof PageCanvasRenderView) {
            if ( SharedBufferConfig.isSupported(this.context) ) {
                boolean isSharedBufferOn = ((PageCanvasRenderView) this.renderView).isLiveStrokeActive();
                Toast toast = Toast.makeText(pageView.getContext(), (isSharedBufferOn ? "SharedBufferMode is ON " : "SharedBufferMode is OFF") + "\n Please reenter handriting to make it effective", Toast.LENGTH_SHORT);
                toast.show();
                View view = toast.getView();
                if (view != null) {
                    view.bringToFront();
                }

                // ask the host to restart
                reportReason( InkEventListener.RestartReason.ReasonTest);
            } else {
                Toast.makeText(pageView.getContext(), "SharedBufferMode is not supported by device", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Shifts the view by pixels, then lets adjustZoomedLayout snap the edges. At a zoom near 1
     * that snap resets the matrix, so the pan is undone.
     */
    private void panBy( int vx, int vy ) {
        if ( isDrawMode() ) {
            resetTouchState();
        }
        viewMatrix.postTranslate(vx, vy);
        viewMatrix.invert(inverseViewMatrix);
        adjustZoomedLayout(false, true);
    }

    // applies the zoom gesture, posting it to the UI thread when asked
    private void applyTransform(Matrix trans, boolean isQuickMode) {
        // Quick mode is the end of a gesture: the settle-or-inertia decision is posted as a
        // TransformRunnable with animate set. Otherwise the live gesture is applied now with the
        // wider over-zoom range.
        if ( isQuickMode ) {
            Runnable runnable = new TransformRunnable(this, zoomGesture, trans, true);
            pageView.post(runnable);
        } else {
            adjustZoomDuringTransform( zoomGesture, true );
        }
        requestRenderRect( null );
    }


    /**
     * Builds the page manager, reads the editing notebook id into currentPage and resets the
     * layout to it, then creates the ink collector, selection and overlay controllers. It runs
     * again on state change 5 and from reinitComponents, replacing all four objects.
     */
    private void initComponents() {

        // wire the controllers
        pageLayout = new PageManager(this);

        notebookManager = host.getNotebookManager();
        currentPage = notebookManager.getEditingNotebookId();
        pageLayout.resetCurrentPage(currentPage);

        // wire the controllers
        inkScroller = new InkStrokeCollector(this, penSettings);
        selectionController = new SelectionController(this);
        overlayController = new PageTouchController(this);
    }

    public boolean isPageEditable() {
        return host.isReadOnly();
    }

    /**
     * Maps a view point into layout coordinates and makes the page there the active page.
     */
    public void refreshPageAt(float x, float y) {
        float[] xy = tempValues;
        xy[0] = x;
        xy[1] = y;
        inverseViewMatrix.mapPoints(xy);
        pageLayout.getPageForTouch((int) tempValues[0], (int) tempValues[1]);
        pageLayout.setActivePageForTouch((int) tempValues[0], (int) tempValues[1]);
    }

    // keeps the view matrix inside the allowed zoom range and scrolls the ink when panning past the edges
    public boolean adjustZoomDuringTransform(GestureBase mTouchZoom, boolean checkRange) {
        // Only mode 2 (scale) and mode 3 (translate) change anything; every other mode returns
        // false and leaves the matrix untouched.
        int transMode = mTouchZoom.mode;
        if ( transMode != 2 && transMode != 3 ) {
            return false;
        }
        // a slight over-zoom is allowed while the gesture is in progress
        float lowestScale = checkRange ? 0.95f : 1.0f;
        final float biggestScale = checkRange ? 3.15f : 3.0f;

        // Works on a copy; viewMatrix is replaced only in the early clamp branches or at the end.
        Matrix trans = new Matrix( viewMatrix );
        trans.getValues(matrixValues);
        float newScale = matrixValues[0];
        float oldScale;
        if ( transMode == 2 ) {
            float scale = mTouchZoom.scale;
            // A factor of exactly 1 means no scale change this frame.
            if ( scale == 1.0f ) {
                return false;
            }
            trans.getValues(matrixValues);
            oldScale = matrixValues[0];
            // The target zoom is the frame factor times the current zoom. Example: current 1.0 and
            // factor 0.9 with the range check give 0.9, which is at or below 0.95, so the copy
            // resets and newScale becomes 0.95.
            float targetScale = scale * oldScale;
            if ( targetScale <= lowestScale ) {
                trans.reset();
            } else {
                // Above the cap the factor shrinks to land exactly on it. Current 3.0 and factor
                // 1.1 with the range check give 3.3, so the factor becomes 3.15/3.0 = 1.05.
                // lowestScale is reused to carry the resulting zoom.
                if ( targetScale > biggestScale ) {
                    scale = biggestScale / oldScale;
                    lowestScale = biggestScale;
                } else {
                    lowestScale = targetScale;
                }
                // A factor within 0.001 of 1 after capping counts as no change.
                if ( Math.abs(scale - 1.0f) < 0.001f ) {
                    return false;
                }
                ((View) host).getLocationOnScreen(screenLocation);
                // The gesture focus is in screen coordinates, so the view's screen location is
                // subtracted in order to scale about the point under the fingers.
                tempValues[0] = mTouchZoom.scaleFocus.x - screenLocation[0];
                tempValues[1] = mTouchZoom.scaleFocus.y - screenLocation[1];
                Logger2.log( String.format( "=========== adjustZoomDuringTransform: trans.postTranslate: scale=%f oldScale=%f newScale=%f",
                        scale, oldScale, lowestScale ) );
                trans.postTranslate(-tempValues[0], -tempValues[1]);
                trans.postScale(scale, scale);
                trans.postTranslate(tempValues[0], tempValues[1]);
            }
            newScale = lowestScale;
        } else {
            Logger2.log( String.format( "=========== adjustZoomDuringTransform: translateDelta:{%f.%f}",
                    mTouchZoom.translationDelta.x, mTouchZoom.translationDelta.y ) );
            PointF delta = mTouchZoom.translationDelta;
            // Translation keeps the zoom, so old and new scale match for the checks below.
            trans.postTranslate(delta.x, delta.y);
            oldScale = newScale;
        }

        float screenWidth = ((View) host).getWidth();
        float screenHeight = ((View) host).getHeight();
        // Below 1, the whole matrix becomes a pure scale about the view center, dropping any
        // translation and any scroll hand-off.
        if ( newScale < 1.0f ) {
            viewMatrix.reset();
            viewMatrix.postTranslate(-screenWidth / 2, -screenHeight / 2);
            viewMatrix.postScale(newScale, newScale);
            viewMatrix.postTranslate(screenWidth / 2, screenHeight / 2);
            viewMatrix.invert(inverseViewMatrix);
            renderView.requestRender();
            return true;
        }
        // Over 3, which only the live range can reach, the existing viewMatrix is scaled about the
        // view center by the ratio (e.g. 3.15/3.0 = 1.05). The focus-based copy is not used here.
        if ( oldScale != newScale && newScale > 3.0f ) {
            viewMatrix.postTranslate(-screenWidth / 2, -screenHeight / 2);
            float ratio = newScale / oldScale;
            viewMatrix.postScale(ratio, ratio);
            viewMatrix.postTranslate(screenWidth / 2, screenHeight / 2);
            viewMatrix.invert(inverseViewMatrix);
            renderView.requestRender();
            return true;
        }

        // Maps the view rectangle through the new matrix to find gaps opened at the edges.
        tempPoints[0] = 0;
        tempPoints[1] = 0;
        tempPoints[2] = screenWidth;
        tempPoints[3] = screenHeight;
        trans.mapPoints(tempPoints);
        Logger2.log( String.format( "=========== adjustZoomDuringTransform: after map viewport(%f,%f) {%f,%f,%f,%f}",
                screenWidth, screenHeight, tempPoints[0], tempPoints[1], tempPoints[2], tempPoints[3] ) );

        float dx;
        // A gap on the left shifts left by its width. A gap on the right shifts right, but no
        // further than the left overhang. Example: width 1000 with mapped left -20 and right 990
        // gives dx = min(20, 10) = 10.
        if ( tempPoints[0] > 0 ) {
            dx = -tempPoints[0];
        } else if ( tempPoints[2] < screenWidth ) {
            dx = Math.min(-tempPoints[0], screenWidth - tempPoints[2]);
        } else {
            dx = 0;
        }
        float dy;
        if ( tempPoints[1] > 0 ) {
            dy = -tempPoints[1];
        } else {
            dy = 0;
        }
        // This bottom check is not an else of the top check, so a bottom gap overrides the top
        // result.
        if ( tempPoints[3] < screenHeight ) {
            dy = Math.min(-tempPoints[1], screenHeight - tempPoints[3]);
        }

        int scrollBy;
        // With no vertical gap, content hanging past an edge is handed to the host's scroll
        // instead of the matrix, when the host still has scroll room that way. Example: top at -50
        // with host scroll -30 gives scrollBy -30 and dy 50.
        if ( dy == 0 ) {
            int scrollDelta = host.getScrollPosition( null );
            if ( tempPoints[1] <= -1.0f && scrollDelta < 0 ) {
                scrollBy = -Math.min(-(int) tempPoints[1], -scrollDelta);
                dy = -tempPoints[1];
                Logger2.log( String.format( "=========== adjustZoomDuringTransform: scrollInkControlBy %d  dy=%f",
                        scrollBy, dy ) );
            } else if ( tempPoints[3] >= 1.0f + screenHeight && scrollDelta > 0 ) {
                scrollBy = Math.min((int) (tempPoints[3] - screenHeight), scrollDelta);
                dy = -(tempPoints[3] - screenHeight);
                Logger2.log( String.format( "=========== adjustZoomDuringTransform: scrollInkControlBy %d",
                        -scrollBy ) );
            } else {
                scrollBy = 0;
            }
        } else {
            scrollBy = 0;
        }
        if ( scrollBy == 0 ) {
            // Otherwise a gap is converted to unscaled scroll units: dy -40 at zoom 2 gives
            // scrollBy 20.
            scrollBy = (int) (-dy / newScale);
        }
        if ( scrollBy != 0 ) {
            Logger2.log( String.format( "=========== adjustZoomDuringTransform:  translateScrollPos(0, %d);",
                    (int) -dy ) );
            // Borders are checked only when not zooming out.
            translateScrollPos(0, scrollBy, newScale >= oldScale);
        }
        if ( dx != 0 || dy != 0 ) {
            Logger2.log( String.format( "=========== adjustZoomDuringTransform: dx=%f, dy=%f", dx, dy ) );
            // Applies the edge correction, including any dy set when overhang was handed to the
            // scroll.
            trans.postTranslate(dx, dy);
        }

        viewMatrix.set(trans);
        viewMatrix.invert(inverseViewMatrix);

        // From here on, only the page rectangle in view coordinates is logged before a render is
        // requested.
        tempPoints[0] = 0;
        tempPoints[1] = 0;
        tempPoints[2] = pageGeometry.pageRect.width();
        tempPoints[3] = pageGeometry.pageRect.height();
        viewMatrix.mapPoints(tempPoints);
        String format = "=========== adjustZoomDuringTransform: {0,0,%f,%f} ==> {%f,%f,%f,%f} (w=%f h=%f) matrix="
                + viewMatrix.toString();
        Object[] args = new Object[8];
        args[0] = (float) pageGeometry.pageRect.width();
        args[1] = (float) pageGeometry.pageRect.height();
        args[2] = tempPoints[0];
        args[3] = tempPoints[1];
        args[4] = tempPoints[2];
        args[5] = tempPoints[3];
        args[6] = tempPoints[2] - tempPoints[0];
        args[7] = tempPoints[3] - tempPoints[1];
        Logger2.log( String.format( format, args ) );
        renderView.requestRender();
        return true;
    }

    public boolean isScrollable() {
        return scrollMode == 1 || scrollMode == 2;
    }
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isHorizontalScroll() {
        return scrollMode == 2;
    }

    /**
     * A running animation counts as an active gesture, but only in a scrollable mode.
     */
    public boolean isGestureActive() {
        return isScrollable() && ( this.zoomGesture.isActive() ||  multiTouchHandler.isZooming() || animation!=null );
    }

    /**
     * Passes the rect straight to the renderer; invalidatePage sends null through the same call.
     */
    public void invalidateRect( PURectF rect ) {
        renderView.setRect( rect );
    }

    public boolean isVerticalScroll() {
        return scrollMode == 1;
    }

    /**
     * scrollY grows more negative further down, so the bottom is at or below getMinScrollY.
     */
    public boolean isAtBottom() {
        return isVerticalScroll() && scrollY <= getMinScrollY();
    }

    /**
     * The top is reached once scrollY is at or above maxScrollY.
     */
    public boolean isAtTop() {
        return isVerticalScroll() && scrollY >= maxScrollY;
    }

    @Override
    public void onStateChanged( long id, int operation ) {
        // Operations 2 and 3 reset the layout to currentPage, 5 rebuilds all sub-controllers, and
        // 6 resets the layout; others are ignored. The null checks cover callbacks that arrive
        // before a page layout exists.
        switch ( operation ) {
            case 2:
            case 3:
                if ( pageLayout!=null ) {
                    pageLayout.resetCurrentPage(currentPage);
                }
                break;
            case 5:
                initComponents();
                break;
            case 6:
                if ( pageLayout!=null ) {
                    pageLayout.reset();
                }
                break;
        }
    }

    public boolean isTextMode() {
        return mode == 2;
    }

    /**
     * Reverse of registerListeners: it leaves the account list, refreshes the toolbar, detaches
     * from the notebook manager, compacts the page store and releases the touch dispatcher.
     */
    public void unregisterListeners() {
        Account account = Account.instance;
        if ( account.listeners.contains( this ) ) {
            account.listeners.remove( this );
        }
        updateUi();
        notebookManager.removeListener(this);
        host.getPageStore().compact();
        inputHandler.release();
    }

    public void registerListeners() {
        Account account = Account.instance;
        // The contains check stops repeated registration from adding this controller twice.
        if ( !account.listeners.contains( this ) ) {
            account.listeners.add( this );
        }
        updateUi();
        notebookManager.addListener(this);
        inputHandler.initHandlers();
    }

    /**
     * Selects the page at index getPageCount() and, for a smooth scroll, moves on to the next page
     * before running onFinish. A non-smooth call never runs onFinish.
     */
    public void scrollAndRun(boolean isSmoothScroll, @Nullable final Runnable onFinish) {
        if ( isDrawMode() ) {
            resetTouchState();
        }

        // scroll to bottom first
        int oldScrollY = host.getScrollPosition( null );
        // host.scrollBy(-1) runs only when smooth and the host position is positive. Its effect
        // stays even when the position is exactly 1 and this branch is then skipped.
        if ( isSmoothScroll && oldScrollY > 0 && host.scrollBy( -1, false ) != 0 && oldScrollY > 1 ) {
            notebookManager.selectPage(notebookManager.getPageCount(), false);
            // About 1000 ms per viewport height, plus 10: position 300 in a 1000-px viewport gives
            // 310 ms. followScroll makes the page scroll track the host's steps.
            final int duration = Math.abs(oldScrollY) * 500 * 2 / pageGeometry.viewportHeight + 10; // msec
            new ScrollDeltaAnimation(0, -oldScrollY, false, duration, true, new Runnable() {
                @Override
                public void run() {
                    scrollToNextPage(onFinish);
                }
            });
        } else {
            notebookManager.selectPage(notebookManager.getPageCount(), false);

            if ( isSmoothScroll ) {
                // Without the long scroll, it waits 50 ms on uiHandler before stepping to the next
                // page.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToNextPage( onFinish );
                    }
                }, 50 );
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the controller; field initializers run
     * before the constructor body.
     */
    Handler uiHandler = new Handler();
    /**
     * Lowest allowed scrollY: the total page height minus the viewport, negated. Three 1000-px
     * pages in an 800-px viewport give -2200. Content shorter than the viewport gives a positive
     * value.
     */
    int getMinScrollY() {
        PageLayout layout = pageGeometry;
        int pageHeight = layout.pageRect.height();

        int min = -(notebookManager.getPageCount() * pageHeight - layout.viewportHeight );
        return min;
    }

    /**
     * Inside a page taller than the viewport it steps down by one viewport; otherwise it goes to
     * the next page's top. The target is clamped to the last page's bottom, then animated.
     */
    public boolean scrollToNextPage(Runnable onFinish) {

        if ( isDrawMode() ) {
            resetTouchState();
        }

        PageLayout layout = pageGeometry;
        int pageHeight = layout.pageRect.height();
        int viewPortHeight = layout.viewportHeight;

        if ( isVerticalScroll() ) {
            int scroll = -scrollY;
            int currentPage = scroll / pageHeight;  // scroll on current page
            int nextPageEdge = ( currentPage+1 )*pageHeight;    // next page edge on the screen
            int gapToNextEdge = nextPageEdge - scroll;
            int newScroll;

            // Example: page 1000, viewport 600, scrollY -200. Scroll is 200, the next edge 1000,
            // and the gap 800 is at least 600, so the target is 800. With a gap under 20, or a
            // viewport at least a page tall, it jumps to the edge.
            if ( gapToNextEdge >= 20 && viewPortHeight < pageHeight && viewPortHeight <= gapToNextEdge ) {
                // scroll so current page's bottom will be visible
                newScroll = scroll + viewPortHeight;
            } else {
                // scroll to the top of next page
                newScroll = nextPageEdge;
            }

            int count = notebookManager.getPageCount();
            int minScroll = count*pageHeight - viewPortHeight ;
            // Clamps so the last page's bottom lands at the viewport bottom.
            if ( newScroll > minScroll ) {
                // clamp to the bottom of the last page
                newScroll = minScroll;
            }
            // Already at or past the target, so there is nothing to animate.
            if ( newScroll <= -scrollY ) {
                return false;
            }

            // 500 ms per viewport height of travel: 600 px in a 600-px viewport gives 500 ms. The
            // target scrollY is the negated scroll.
            final int duration = Math.abs(scrollY+newScroll) * 500 / viewPortHeight; // msec
            new ScrollPositionAnimation(scrollX2, scrollY, scrollX2, -newScroll, duration, onFinish);
        }
        return false;
    }

    /**
     * The manager's active page; callers must expect null.
     */
    public PageView2 getViewedPage() {
        return pageLayout.getActivePage();
    }

    /**
     * Inside a tall page it goes up by one viewport; otherwise it goes to the top of the current
     * page, or to the previous page when already within 20 px of that top. Returns true whenever
     * the mode is vertical.
     */
    public boolean scrollToPrevPage(Runnable onFinish) {
        if (isDrawMode()) {
            resetTouchState();
        }

        PageLayout layout = pageGeometry;
        int pageHeight = layout.pageRect.height();
        int viewPortHeight = layout.viewportHeight;

        if (isVerticalScroll()) {
            int scroll = -scrollY;
            int currentPage = scroll / pageHeight;
            int nextScrollY = currentPage * pageHeight;
            int gap = scroll - nextScrollY;

            // When the viewport is at least a page tall, it jumps to this page's top, or to the
            // previous page's top when within 20 px of it.
            if ( viewPortHeight >= pageHeight ) {
                nextScrollY = ( gap < 20 ) ? nextScrollY - pageHeight : nextScrollY;
            } else {
                // Example: page 1000, viewport 600, scrollY -1300. Scroll is 1300, page 1, gap
                // 300. The target 700 lies on page 0 and the gap exceeds 20, so it goes to 1000.
                // At scroll exactly 1000 the gap is 0 and it goes to 400.
                int target = scroll - viewPortHeight;
                if (target / pageHeight == currentPage) {
                    nextScrollY = target;
                } else if (gap <= 20) {
                    nextScrollY = nextScrollY - viewPortHeight;
                }
            }
            final int duration = Math.abs(scrollY+nextScrollY) * 500 / viewPortHeight; // msec
            new ScrollPositionAnimation( scrollX2, scrollY, scrollX2, -nextScrollY, duration, onFinish);
            return true;
        }
        return false;
    }

    public int getPenColor() {
        return penSettings.col;
    }


    /**
     * When the flag is set, the point is first mapped from view to layout coordinates through
     * getPageMatrix(null), which applies no page offset; without geometry the point is dropped.
     * Points go to the collector's pipeline with angle 0, and nothing is invalidated.
     */
    public void moveTo(float x, float y, boolean pageCoordinates) {
        if (pageCoordinates) {
            float[] xy = tempValues;
            xy[0] = x;
            xy[1] = y;
            if (!mapPointsToPage(null, xy)) return;

            x = xy[0];
            y = xy[1];
        }
        inkScroller.pipeline.addPoint( x, y, 0.0 );
    }

    public int getPenStyle() {
        return penSettings.row;
    }

    /**
     * penWidths is indexed by style row: rows 0..2 pick their own width and any other row uses
     * index 3. The page scale then applies: row 2 on a 1000-unit page gives 14 × 0.5 = 7.
     */
    public float getPenWidth(IntPoint penSettings) {
        float factor = getPageScale();
        float width = penWidths[3];
        switch ( penSettings.row ) {
            case 0:
                width = penWidths[0];
                break;
            case 1:
                width = penWidths[1];
                break;
            case 2:
                width = penWidths[2];
                break;
        }
        width *= factor ;
        return width;
    }

    /**
     * Called before scrolling, zooming, panning and mode changes in draw mode; it clears the
     * multi-touch handler's pan state.
     */
    public void resetTouchState() {
        multiTouchHandler.canRedo();
        multiTouchHandler.resetPan();
    }

    /**
     * Same mapping as moveTo, but it passes the pen angle and invalidates the whole page after
     * each point.
     */
    public void moveToWithRotation(float x, float y, double angle, boolean pageCoordinates) {
        if (pageCoordinates) {
            float[] xy = tempValues;
            xy[0] = x;
            xy[1] = y;
            if (!mapPointsToPage(null, xy)) return;

            x = xy[0];
            y = xy[1];
        }

        inkScroller.pipeline.addPoint( x, y, angle );
        invalidatePage();
    }

    public PageLayout getPageGeometry() {
        return pageGeometry;
    }

    public void invalidatePage() {
        renderView.setRect(null);
    }

    // call after page is resized in geometry
    public void refreshAfterLayout(View pageView) {
        if (this.pageView != null) {
            this.pageView.updateToolbarRects();
            this.pageView.postInvalidate();
        }

        // checkBorders is true, so the zoom resets to identity after a layout change.
        adjustZoomedLayout( true, false );

        // Retries a pending page offset; when it cannot be applied yet, the pages are laid out
        // directly.
        if ( ! scrollByOffset(pendingOffset)) {
            pageLayout.layoutPages();
        }

        renderView.requestRender();
    }

    /**
     * Runs adjustZoomedLayout later, on the page view's message queue.
     */
    public void postAdjustLayout(final boolean checkBorders, final boolean invalidate) {
        pageView.post( new Runnable() {
            @Override
            public void run() {
                adjustZoomedLayout( checkBorders, invalidate );
            }
        } );
    }

    /**
     * Defers the toolbar refresh and the shape move to the page view's queue.
     */
    public void postPageUpdate(int pageId, PURectF rectF, PUPointF pageSize) {
        pageView.post( new Runnable() {
            @Override
            public void run() {
                updateUi();
                pageView.updateShapePosition(pageId, rectF, pageSize);
            }
        } );
    }

    public void postZoomPanRunnable(GestureBase zoomPan, Matrix trans,  boolean animate) {
        // make the zoom-pan operation asynchronous
        Runnable runnable = new TransformRunnable(this, zoomPan, trans, animate);
        pageView.post( runnable );
    }

    public void reinitComponents() {
        initComponents();
    }


    /**
     * Refreshes the host toolbar and stops any swipe-refresh spinner on the page view.
     */
    public void updateUi() {
        host.refreshToolbar();

        // clear swipe refresh
        SwipeRefreshLayout refresher = pageView.refresher;
        if ( refresher != null ) {
            refresher.setRefreshing( false );
        }
    }

    /**
     * Lays out the geometry for the new view size, applies a pending offset and, in vertical mode,
     * selects extra pages until their total height fills the view. Example: page height 500, view
     * 1200, one page: selectPage(1) and selectPage(2) run and the loop stops at 3. It then resets
     * the layout, updates toolbar rects and renders everything.
     */
    public void relayoutPage(int width, int height) {
        PointF pageSize = this.getPageSize();
        boolean editable = this.isPageEditable();

        PageLayout geometry = pageGeometry;
        geometry.layoutPage( pageSize.x, pageSize.y, width, height, editable );

        // when pending-offset is set up, we need to adjust page scrollY now
        scrollByOffset(pendingOffset);

        if ( isScrollable() && isVerticalScroll() ) {
            int pageHeight = geometry.pageRect.height();

            int pageCount = notebookManager.getPageCount();
            int maxScrollY =  pageCount * pageHeight;
            if ( maxScrollY < height )
            {   // add pages until the view is filled
                for ( int i = pageCount; i*pageHeight < height; i++ ) {
                    notebookManager.selectPage(i,false);
                }
            }
        }

        int pageCount = notebookManager.getPageCount();
        pageLayout.resetCurrentPage(currentPage);

        if (pageView != null) {
            pageView.updateToolbarRects();
            pageView.postInvalidate();
        }

        renderEntirePage();
    }

    /**
     * A tap that arrives while the selection is being adjusted only resets the selection and is
     * refused.
     */
    public boolean beginPendingTap(int x, int y) {
        if ( selectionController.isAdjusting() ) {
            selectionController.reset();
            return false;
        }
        selectionPending = true;
        downPoint.set(x, y);
        return true;
    }

    /**
     * Clamps the view matrix after a change. A zoom below 1.01, or a border check, resets to
     * identity. A zoom above 3 is pulled back to 3 about the view center. Otherwise edge gaps are
     * closed on each axis independently.
     */
    public void adjustZoomedLayout(boolean checkBorders, boolean invalidate) {
        Matrix trans = new Matrix( viewMatrix );
        trans.getValues(matrixValues);
        float scale = matrixValues[0];

        // scale - 1 < 0.01 also holds for any zoom below 1, so a zoom-out never survives here.
        if ( checkBorders || ( scale - 1f < 0.01f ) ) {
            trans.reset();
        } else if ( scale > 3.0f ) {
            // limit to the maximum zoom
            tempValues[0] = ((View) host).getWidth() / 2;
            tempValues[1] = ((View) host).getHeight() / 2;
            trans.postTranslate(-tempValues[0], -tempValues[1]);
            // The factor that brings the zoom back to 3: at zoom 3.3 it is about 0.909.
            scale = 3.0f / scale;
            trans.postScale(scale, scale);
            trans.postTranslate(tempValues[0], tempValues[1]);
        } else {
            float screeWidth = ((View) host).getWidth();
            float screenHeight = ((View) host).getHeight();

            tempPoints[0] = 0;
            tempPoints[1] = 0;
            tempPoints[2] = screeWidth;
            tempPoints[3] = screenHeight;
            trans.mapPoints(tempPoints);

            // Example: with width 1000, a mapped left of 30 shifts by -30; a mapped right of 980,
            // with left not positive, shifts by +20.
            if ( tempPoints[0] > 0 ) {
                trans.postTranslate( -tempPoints[0], 0 );
            } else if ( tempPoints[2] < screeWidth ) {
                trans.postTranslate(screeWidth - tempPoints[2], 0);
            }
            if ( tempPoints[1] > 0) {
                trans.postTranslate(0, -tempPoints[1]);
            } else if ( tempPoints[3] < screenHeight ) {
                trans.postTranslate( 0, screenHeight - tempPoints[3]);
            }
        }

        viewMatrix.set(trans);
        viewMatrix.invert(inverseViewMatrix);
        // A full render marks an empty dirty rect on the viewed page; otherwise only a render is
        // requested.
        if ( invalidate ) {
            renderEntirePage();
            Logger2.log( String.format( "=========== adjustZoomedLayout: renderEntirePage();" ) );
        } else {
            renderView.requestRender();
        }
    }

    /**
     * Consumes every drag. Inside the slop the tap stays pending. Once past it, the pending tap
     * ends and the selection restarts from the down point, or is only reset when a shape was
     * active. Points then feed the selection path while no shape is active.
     */
    public boolean handleDrag(int x, int y) {
        if (selectionPending) {
            float dx = x - downPoint.x;
            float dy = y - downPoint.y;
            // The squared distance is compared with touchSlop². Moves
            // within this range keep the tap pending.
            if ( dx*dx + dy*dy < config.touchSlop * config.touchSlop ) {
                return true;
            }
            // drop touch-up event
            selectionPending = false;
            if ( hasActiveSelection() ) {
                selectionController.reset();
            } else {
                selectionController.reset();
                selectionController.addPoint(downPoint.x, downPoint.y);
            }
        }
        if ( !hasActiveSelection() ) {
            selectionController.addPoint( x, y );
        }

        return true;
    }

    /**
     * Ends a pending tap. The dispatcher is cancelled and a long-press hit test runs; if nothing
     * claims the tap, strokes near it on the viewed page become the selection. Returns false for a
     * pending tap; otherwise it closes the selection path when no shape is active and returns
     * true.
     */
    public boolean selectItemsUnderTap() {
        if (selectionPending) {
            selectionPending = false;
            inputHandler.cancel();

            if ( hitTest( downPoint.x, downPoint.y, true  ) ) {
                ; // handled by the view or the host
            } else {
                if ( hasActiveSelection() ) {
                    selectionController.reset();
                }
                PageView2 viewedPage = getViewedPage();
                int x = downPoint.x;
                int y = downPoint.y;
                // The stroke search runs only when the viewed page has a page object whose
                // isLoaded() is false.
                if (viewedPage != null && viewedPage.page!= null && !viewedPage.page.isLoaded()) {
                    float[] xy = new float[]{x, y};
                    mapPointsToPage(viewedPage, xy);
                    Logger2.log( String.format( "============= selectItemsUnderPoint():  check for pt={%.1f,%.1f}", xy[0], xy[1] ) );

                    // The touch slop is scaled into page units by the page matrix. If that matrix
                    // halves distances, a slop of 16 gives radius 8, a 16-unit square around the
                    // point.
                    float radius = getPageMatrix(viewedPage).mapRadius(config.touchSlop);

                    PURectF r = new PURectF(xy[0] - radius, xy[1] - radius, xy[0] + radius, xy[1] + radius );
                    List<Stroke> items = viewedPage.page.findStrokes(r, false);
                    if ( items != null && items.size() >0 ) {
                        Stroke stroke = items.get(0);
                        PURectF rect = new PURectF(stroke.getBounds());
                        rect.union( stroke.getBounds() );
                        // All strokes found in the square become the selection, not only the
                        // first.
                        selectionController.setShapeForSelection( items, true );
                        Logger2.log( "============= selectItemsUnderPoint(): STROKE FOUND 2" );
                    }
                }
            }
            return false;
        }

        if ( !hasActiveSelection() ) {
            selectionController.endPath();
        }
        return true;
    }

    public boolean isEditing() {
        return  isGestureActive() ||
                multiTouchHandler.shouldBlock( true);
    }

    /**
     * Maps in place, and returns false leaving the array unchanged when no geometry exists. A null
     * page maps to layout coordinates without a page offset.
     */
    public boolean mapPointsToPage(PageView2 viewedPage, float[] xy) {
        Matrix page = getPageMatrix(viewedPage);
        if ( page != null ) {
            page.mapPoints(xy);
            return true;
        }
        return false;
    }

    /**
     * Applies a PageUpdate to the viewed page under its write lock and pushes back a counterpart
     * update; other item types are ignored.
     */
    public void processWritingUndoRedoItem(UndoItem item) {
        if ( item instanceof PageUpdate ) {
            PageUpdate update = (PageUpdate) item;
            PageView2 page = getViewedPage();
            if ( page == null ) {
                Logger2.log( "============= processWritingUndoRedoItem(): page==null" );
                return;
            }

            page.lockWrite();
            long timeStamp;

            try {
                if (isTextMode() && selectionController.isEditable()) {
                    page.page.close();
                }
                // Read before the update is applied, so the counterpart can carry the page's
                // earlier timestamp.
                timeStamp = page.page.getTimestamp();

                page.page.save();
                page.page.addElements(update.elements);
                page.page.setLastModified(update.lastModified);
                HashSet<String> removedIds = new HashSet<>();
                // Looked up with an empty id set; whatever comes back becomes the counterpart's
                // elements.
                List<ContentItem> newItems = page.page.findByIds(removedIds);

                // Both branches reset the selection, so any active selection ends here.
                if (hasActiveSelection()) {
                    String tag = update.label;
                    if (selectionController.hasShape() && tag != null) {
                        // selection after undo of stroke items
                        selectionController.reset();
                    } else {
                        selectionController.reset();
                    }
                }

                // The counterpart keeps the label and flag, takes the earlier timestamp, and
                // carries the inverse of the update's transform when there is one. Nothing is
                // pushed when no items came back.
                if (newItems.size() > 0) {
                    PageUpdate undoInDo = new PageUpdate();
                    undoInDo.elements = newItems;
                    undoInDo.lastModified = timeStamp;
                    undoInDo.label = update.label;
                    undoInDo.flag = update.flag;
                    if (update.transform != null) {
                        Matrix inverse = new Matrix();
                        update.transform.invert(inverse);
                        undoInDo.transform = inverse;
                    }
                    page.pushUpdate(undoInDo);
                }
                page.rebuildRegions();
                renderEntirePage();
            } finally {
                page.unlockWrite();
            }
        }
    }

    /**
     * Mode 1 is draw, 2 text, 3 select. Gated by canModify; choosing the current mode again has
     * its own effects below.
     */
    public void setMode(int mode) {
        if ( ! canModify() ) {
            return;
        }
        if ( this.mode != mode ) {
            if ( this.mode == 3 || this.mode == 2 ) {
                inputHandler.cancel();
            }

            if ( this.mode == 1 ) {
                // flush pending changes ( TouchManager )
                multiTouchHandler.canRedo();
            }
            // Going from text to select with an active selection commits the edit and renders, but
            // the mode stays text; only a later call switches.
            if ( this.mode == 2 && mode == 3 && hasActiveSelection() ) {
                selectionController.commitEdit();
                renderEntirePage();
            } else {
                this.mode = mode;
                // The selection survives only when entering text mode.
                if ( mode != 2 ) {
                    selectionController.reset();
                }
            }
            updateUi();
            overlayController.reset();
        }
        else {
            // Choosing select mode again saves and resets the viewed page under its write lock and
            // re-renders. Choosing text again clears the selection, and draw does nothing.
            if ( mode == 3 ) {
                PageView2 viewedPage = getViewedPage();
                if ( viewedPage != null ) {
                    viewedPage.lockWrite();
                    try {
                        viewedPage.page.save();
                        viewedPage.page.reset();
                        viewedPage.refresh(0);
                        viewedPage.rebuildRegions();
                        renderEntirePage();
                    } finally {
                        viewedPage.unlockWrite();
                    }
                }
            } else if ( mode == 2 ) {
                selectionController.reset();
            }
        }
    }

    // render the entire visible pages
    public void renderEntirePage() {
        requestRenderRect(new PURectF());
    }

    /**
     * Changes the shared pen settings, records the color in config and pushes it to the collector.
     * Without a keyboard and with ink enabled, the live-stroke status toast appears 500 ms later.
     */
    public void setPenColor(int penColor) {
        if ( ! canModify() ) {
            return;
        }
        IntPoint newPen = penSettings;
        newPen.col = penColor;
        config.lastPenColor = penColor;

        inkScroller.updatePage(newPen);
        updateUi();

        if ( !hasSoftKeyboard() && this.host.isInkEnabled() ) {
            pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleLiveStrokesStatus();
                }
            }, 500);
        }
    }

    /**
     * Same flow as setPenColor, but the delayed step is toggleSharedBufferMode, which on supported
     * devices can end in reportReason and a host save.
     */
    public void setPenStyle(int penStyle) {
        if ( ! canModify() ) {
            return;
        }
        IntPoint newPen = penSettings;
        newPen.row = penStyle;
        config.lastPenStyle = penStyle;

        inkScroller.updatePage(newPen);
        updateUi();

        if( !hasSoftKeyboard() && this.host.isInkEnabled() ) {
            pageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleSharedBufferMode();
                }
            }, 500);
        }
    }

    /**
     * A null rect skips the dirty region but still requests a render; with no viewed page the rect
     * is dropped.
     */
    public void requestRenderRect( PURectF rect ) {
        PageView2 page = getViewedPage();
        if ( page != null && rect != null) {
            page.addDirtyRect( rect );
        }
        renderView.requestRender();
    }

    /**
     * A wrapper render view answers for its current view, and any exception there falls through to
     * the page check. No page, or a touch stroke still on the page, means no redo.
     */
    public boolean canRedo() {
        try {
            if ( this.renderView instanceof HuaWeiParentView) {
                return ((HuaWeiParentView)this.renderView).getCurrentView().canRedo();
            }
        } catch (Exception e) {
            ;
        }

        PageView2 viewedPage = getViewedPage();

        if ( viewedPage == null || multiTouchHandler.hasStrokeOnPage(viewedPage) ) {
            // nothing to redo
            return false;
        }

        return viewedPage.updater != null ? viewedPage.updater.canRedo() : false;
    }


    /**
     * True for an editable selection, for the page's undo history, or for an uncommitted touch
     * stroke on the viewed page. Exceptions from the wrapper view fall through as in canRedo.
     */
    public boolean canUndo() {
        try {
            if ( this.renderView instanceof HuaWeiParentView) {
                return ((HuaWeiParentView)this.renderView).getCurrentView().canUndo();
            }
        } catch (Exception e) {
            ;
        }

        if (selectionController.isEditable()) {
            return true;
        }

        PageView2 viewedPage = getViewedPage();

        if ( viewedPage != null && (viewedPage.updater != null && viewedPage.updater.canUndo() )) {
            return true;
        }

        if ( multiTouchHandler.hasStrokeOnPage( viewedPage ) ) {
            return true;
        }

        return false;
    }

    /**
     * Draw mode reports the multi-touch handler's canRedo and text mode the selection's
     * applyTransform result; select mode gives false.
     */
    public boolean hasSelectedItems() {
        if ( isDrawMode() ) {
            return multiTouchHandler.canRedo();
        } else if ( isTextMode() ) {
            return selectionController.applyTransform();
        }
        return false;
    }

    public boolean checkTouchAllowed(boolean isModal) {
        return multiTouchHandler.shouldBlock( isModal );
    }

    public boolean hasActiveSelection() {
        return selectionController.hasShape();
    }

    public boolean isSelectMode() {
        return mode == 3;
    }

    public boolean isDrawMode() {
        return mode == 1;
    }

    /**
     * A wrapper render view takes the redo when present and returns; otherwise canModify gates it.
     */
    public void redo() {
        try {
            if ( this.renderView instanceof HuaWeiParentView) {
                ((HuaWeiParentView)this.renderView).getCurrentView().redo();
                return ;
            }
        } catch (Exception e) {
            ;
        }

        if ( ! canModify() ) {
            return;
        }
        // The page and its updater are used without null checks, so call this only when canRedo()
        // is true.
        PageView2 viewedPage = getViewedPage();

        viewedPage.updater.redo();
    }

    /**
     * Resets touch state and any shape selection before the page manager refreshes for the new
     * lock state.
     */
    public void setScrollLocked(boolean isScrollLocked) {
        resetTouchState();
        if ( selectionController.hasShape() ) {
            selectionController.reset();
        }
        pageLayout.refreshPages( isScrollLocked );
    }

    public void undo() {
        try {
            if ( this.renderView instanceof HuaWeiParentView) {
                ((HuaWeiParentView)this.renderView).getCurrentView().undo();
                return ;
            }
        } catch (Exception e) {
            ;
        }

        if ( ! canModify() ) {
            return;
        }

        // An editable selection with a shape is undone by resetting it and re-rendering; an
        // editable selection without a shape falls through to the page history.
        if (selectionController.isEditable()) {
            SelectionController controller = selectionController;
            boolean undoDone = false;

            if ( controller.hasShape() ) {
                if ( controller.isEditable() ) {
                    controller.reset();
                }
                undoDone = true;
            }

            if ( undoDone ) {
                renderEntirePage();
                return;
            }
        }
        // Same assumption as redo: the viewed page and its updater must exist.
        PageView2 viewedPage = getViewedPage();
        viewedPage.updater.undo();
    }

    /**
     * Refused when canModify fails. Otherwise it marks the controller uninitialized and asks the
     * host to finish saving, with id 0 and no name when no page is viewed.
     */
    public void reportReason(InkEventListener.RestartReason reason) {
        if ( ! canModify() ) {
            return;
        }
        initialized = false;
        PageView2 viewedPage = getViewedPage();
        if ( viewedPage != null ) {
            host.finishSave(host, viewedPage.pageId, viewedPage.page.getName(), reason);
        } else {
            host.finishSave(host, 0, null, reason);
        }
    }

    /**
     * Arrows scroll or pan by 1% of the view, and Ctrl or Shift with up or down steps whole pages.
     * Plus or equals zooms by 1.1 and minus by 0.9. R, P, D and B act only with ink enabled.
     * Example: a 1200-px tall view scrolls 12 px per press.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent ev) {
        boolean handled;
        Logger2.log( String.format( "=========== onKeyDown:  keyCode=%d", keyCode ) );
        handled = true;

        switch ( keyCode )  {
            case KeyEvent.KEYCODE_DPAD_UP:
                if ( isDrawMode() ) {
                    resetTouchState();
                }
                if (ev.isCtrlPressed() || ev.isShiftPressed() ) {
                    scrollToPrevPage( null );
                } else {
                    // A positive dy raises scrollY toward 0, moving toward the top.
                    translateScrollPos( 0,((View) host).getHeight()/100, true );
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if ( isDrawMode() ) {
                    resetTouchState();
                }
                if (ev.isCtrlPressed() || ev.isShiftPressed() ) {
                    scrollToNextPage( null );
                } else {
                    translateScrollPos( 0, -((View) host).getHeight()/100, true );
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if ( isDrawMode() ) {
                    resetTouchState();
                }
                panBy( ((View) host).getWidth()/100,0 );
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if ( isDrawMode() ) {
                    resetTouchState();
                }
                panBy( -((View) host).getWidth()/100,0 );
                break;
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_EQUALS:
                zoomBy( 1.1f );
                break;
            case KeyEvent.KEYCODE_MINUS:
                zoomBy( 0.9f );
                break;
            case KeyEvent.KEYCODE_R:
                if ( ! this.host.isInkEnabled() ) {
                    handled = false;
                } else {
                    if ( isDrawMode() ) {
                        resetTouchState();
                    }
                    handled = toggleLiveStrokesStatus();
                }
                break;
            case KeyEvent.KEYCODE_P:
                if ( !this.host.isInkEnabled() ) {
                    handled = false;
                } else {
                    LiveStrokesOverlayView.setNextPredictionLevel(host.getContext());
                }
                break;
            case KeyEvent.KEYCODE_D:
                if ( !this.host.isInkEnabled() ) {
                    handled = false;
                } else {
                    LiveStrokesOverlayView.setNextDebugLevel(host.getContext());
                }
                break;
            case KeyEvent.KEYCODE_B:
            {
                if ( !this.host.isInkEnabled() ) {
                    handled = false;
                } else {
                    if ( isDrawMode() ) {
                        resetTouchState();
                    }
                    handled = toggleSharedBufferMode();
                }
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * The offset is in page heights or widths. Vertical 1.5 with 1000-px pages sets scrollY to
     * -1500 and scrolls the host content by the same amount. With zero page height the offset is
     * stored and false is returned.
     */
    public boolean scrollByOffset( float offset )
    {
        if ( isVerticalScroll() ) {
            int pageHeight = pageGeometry.pageRect.height();
            if (pageHeight == 0) {
                // cannot scroll by ratio
                // save the pending offset and process scrolling in the refresh function
                pendingOffset = offset;
                return false;
            }
            host.scrollContentBy( -(int)( offset * pageHeight ) );
            return scrollToPosition( scrollX2, -(int)( offset * pageHeight ) );
        } else if ( isHorizontalScroll() ) {
            int pageWidth = pageGeometry.pageRect.width();
            return scrollToPosition( -(int)( offset * pageWidth ), scrollY );
        }
        return false;
    }

    /**
     * With an active selection, the selection is reset and a collected path within twice the slop
     * is discarded; otherwise the current stroke is finished. The page is invalidated either way.
     */
    public void finishScroll() {
        if (hasActiveSelection()) {
            selectionController.reset();
            if ( inkScroller.isSmallEnough( config.touchSlop*2 ) ) {
                inkScroller.reset();
                invalidatePage();
                return;
            }
        }
        inkScroller.pipeline.finishStroke();
        invalidatePage();
    }

    /**
     * Entry point for touches; returns true when the event is consumed.
     */
    public boolean proceedTouchEvent(View view, MotionEvent event) {
        // While an animation runs, events are refused. Only an ACTION_DOWN during an inertia
        // animation gets through, and it stops that animation first.
        if (animation != null) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                // a new touch stops an inertia animation
                if (animation instanceof ZoomPanInertiaAnimation) {
                    Logger2.log(String.format("=========== proceedTouchEvent: before clearAnimation"));

                    ((View) renderView).clearAnimation();
                    animation = null;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;


        // Runs in every mode. A down cancels the pending update task and clears host touch state;
        // an up schedules a new task 500 ms later.
        switch ( action ) {
            // first touch
            case MotionEvent.ACTION_DOWN:
                Runnable prev = longPressCallback;
                longPressCallback = null;
                host.clearTouchState();
                uiHandler.removeCallbacks( prev );
                break;
            case MotionEvent.ACTION_UP:
                PageUpdateTask task = new PageUpdateTask(this);
                uiHandler.postDelayed(task, 500);
                longPressCallback = task;
                break;
        }

        // Draw mode sends every event to the multi-touch handler and skips everything below.
        if (isDrawMode())
        {
            multiTouchHandler.dispatchTouch(event);
            return true;
        }

        // While the zoom gesture runs, a nonzero result applies the matrix now. Zero means the
        // gesture ended, so the final settle is posted and false is returned.
        if (zoomGesture.isActive()) {
            if ( zoomGesture.handleTouch(event, gestureMatrix) != 0 ) {
                applyTransform(gestureMatrix, false);
                return true;
            }
            // the gesture has ended, apply it asynchronously
            applyTransform(gestureMatrix, true);
            return false;
        }

        // The active selection sees events first; when it takes one, pending dispatcher work is
        // cancelled.
        if ( hasActiveSelection() ) {
            if (selectionController.onTouchEvent(event)) {
                inputHandler.cancel();
                return true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                touchDownTime = event.getEventTime();
                touchDistance = 0;
                activePointerId = event.getPointerId(event.getActionIndex());
                int touchMode = 0;

                // A down in the side margins, outside the content rect, starts a one-finger pan.
                // Example: with content from 40 to 760 and scroll offset 0, x 20 starts it.
                if ( isVerticalScroll() ) {
                    Point pageOffset = pageLayout.scrollOffset;
                    float hitX = event.getX() - pageOffset.x;
                    Rect region = pageGeometry.contentRect;
                    if (hitX <= region.left || hitX >= region.right) {
                        touchMode = 1;
                    }
                } else if ( isHorizontalScroll() ) {
                    // Horizontal mode tests y only, with x fixed at 0; only a touch above or below
                    // the content rect (codes 4 and 5) starts the pan.
                    Point offset = pageLayout.scrollOffset;
                    float hitY = event.getY() - offset.y;
                    Rect region = pageGeometry.contentRect;
                    int pointX = 0;
                    int pointY = (int) hitY;
                    int pos = 6;
                    if ( region.contains( pointX, pointY ) ) {
                        pos = 1;
                    } else if ( pointY < region.top ) {
                        pos = 4;
                    } else if ( pointY > region.bottom ) {
                        pos = 5;
                    } else if ( pointX < region.left ) {
                        pos = 2;
                    } else if ( pointX > region.right ) {
                        pos = 3;
                    }
                    if ( pos == 4 || pos == 5 ) {
                        touchMode = 1;
                    }
                }

                if ( touchMode != 0 )
                {
                    this.gestureMatrix.reset();
                    if (zoomGesture.beginTouch(event, 1, this.gestureMatrix,
                            true)
                    ) {
                        // need to remove pending timer
                        inputHandler.cancel();
                        applyTransform(this.gestureMatrix, false);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                event.getX();
                event.getY();
                // A second finger starts the two-finger gesture only within 500 ms of the first
                // down and after no more than twice the slop of travel. Later fingers are consumed
                // and ignored.
                if ( event.getEventTime() - touchDownTime > 500 || touchDistance > config.touchSlop * 2) {
                    return true;
                }
                gestureMatrix.reset();
                if ( zoomGesture.beginTouch(event, 6, gestureMatrix,
                        true)
                ) {
                    // need to remove pending timer
                    inputHandler.cancel();
                    applyTransform(gestureMatrix, false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Tracks only while a down is active and the first pointer is the one that went
                // down.
                if ( touchDownTime == 0 || event.getPointerId(0) != activePointerId ) {
                    return true;
                }

                {
                    // track the accumulated distance
                    float x = event.getX();
                    float y = event.getY();
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    touchDistance += Math.sqrt(dx * dx + dy * dy);

                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting another finger is consumed; lifting the primary finger stops tracking.
                if ( event.getPointerId(event.getActionIndex()) != activePointerId ) {
                    return true;
                }
                touchDownTime = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                inputHandler.cancel();
                touchDownTime = 0;
                break;

            case MotionEvent.ACTION_UP:
                // With no tracked touch, the up is consumed without reaching the dispatcher.
                if ( touchDownTime == 0 ) {
                    // no pending touched event
                    return true;
                }
                lastEventTime = event.getEventTime();
                // A still touch held for more than 1000 ms is treated as a long press. When
                // hitTest accepts it, the input handler does not see it.
                if ( lastEventTime - touchDownTime > 1000 && touchDistance < config.touchSlop * 2
                        && hitTest( (int)lastTouchX, (int)lastTouchY, true ) ) {
                    inputHandler.cancel();
                    touchDownTime = 0;
                    return true;
                }
                touchDownTime = 0;
                break;
        }
        // Everything that falls through reaches the touch dispatcher.
        inputHandler.onMotionEvent(event);
        return true;
    }

    /**
     * No action for this notebook callback; state changes are handled in onStateChanged.
     */
    @Override
    public void onChanged() {
    }

    /**
     * Scrolls the host by a relative amount over time, each frame passing only the change in y
     * since the last frame. Example: deltaY 10 with frames at 0.3, 0.6 and 1.0 sends 3, 3 and 4. x
     * only decides whether a frame changed. onFinish is cleared before posting, so it runs at most
     * once.
     */
    class ScrollDeltaAnimation extends ProgressAnimation {
        private int lastX;
        private int lastY;
        boolean checkBorders;
        private int deltaX;
        private int deltaY;
        Runnable onFinish;
        boolean followScroll;

        public ScrollDeltaAnimation(int deltaX, int deltaY, boolean checkBorders, long duration, boolean followScroll, Runnable onFinish) {
            super(1, duration);
            this.checkBorders = checkBorders;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            // Construction alone registers the animation and starts it on the render view.
            PageController.this.animation = this;
            this.onFinish = onFinish;
            this.followScroll = followScroll;
            ((View) PageController.this.renderView).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            int x = (int) (deltaX * interpolatedTime);
            int y = (int) (deltaY * interpolatedTime);
            if (x != lastX || y != lastY) {
                int scrolled = PageController.this.host.scrollBy(y - lastY, checkBorders);
                // A host refusal cancels the animation and posts onFinish after 10 ms.
                if (scrolled == 0) {
                    cancel();
                    PageController controller = PageController.this;
                    controller.animation = null;
                    Runnable finish = onFinish;
                    if (finish != null) {
                        onFinish = null;
                        controller.pageView.postDelayed(finish, 10L);
                    }
                } else if (followScroll && scrolled < 0) {
                    PageController controller = PageController.this;
                    controller.setPageScrollPos(controller.scrollX2, scrolled * 2 + controller.scrollY, false);
                    PageController.this.renderEntirePage();
                }
                lastX = x;
                lastY = y;
            }
            if (interpolatedTime >= 1.0f) {
                PageController controller = PageController.this;
                controller.animation = null;
                Runnable finish = onFinish;
                if (finish != null) {
                    onFinish = null;
                    controller.pageView.postDelayed(finish, 10L);
                }
            }
        }
    }

    /**
     * Moves the absolute scroll from start to end by linear interpolation: start -200 and end -800
     * at 0.5 give -500. Each changed frame scrolls with border checks and re-renders; the
     * forced-refresh flag renders even without a change.
     */
    class ScrollPositionAnimation extends ProgressAnimation {
        private int startX;
        private int startY;
        private int endX;
        private int endY;
        private Runnable onFinish;

        public ScrollPositionAnimation(int startX, int startY, int endX, int endY, long duration, Runnable onFinish) {
            super(1, duration);
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            PageController.this.animation = this;
            this.onFinish = onFinish;
            Logger2.log(String.format("=========== ScrollPositionAnimation: init constructor {%d,%d}=>{%d,%d}",
                    startX, this.startY, this.endX, this.endY));
            ((View) PageController.this.renderView).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            int x = (int) ((endX - startX) * interpolatedTime + startX);
            int y = (int) ((endY - startY) * interpolatedTime + startY);
            PageController controller = PageController.this;
            if (x != controller.scrollX2 || y != controller.scrollY || RenderFlags.forceRefresh()) {
                Logger2.log(String.format("=========== ScrollPositionAnimation: applyTransformation to {%d,%d} interpolatedTime = %f",
                        x, y, interpolatedTime));
                PageController.this.scrollToPosition(x, y);
                PageController.this.renderEntirePage();
            }
            if (interpolatedTime >= 1.0f) {
                PageController.this.animation = null;
                if (this.onFinish != null) {
                    Logger2.log(String.format("=========== ScrollPositionAnimation: onFinishAnimation "));
                    Runnable finish = this.onFinish;
                    this.onFinish = null;
                    PageController.this.pageView.postDelayed(finish, 10L);
                }
            }
        }
    }

    /**
     * Continues a released gesture by feeding decaying values back into it and calling
     * adjustZoomDuringTransform with the tighter range on each frame.
     */
    class ZoomPanInertiaAnimation extends ProgressAnimation {
        float lastTime = 0.0f;
        private GestureBase gesture;
        private int transMode;
        private Runnable onFinish;
        private float startX;
        private float endX;
        private float startY;

        public ZoomPanInertiaAnimation(GestureBase gesture, Matrix matrix, long duration, Runnable onFinish) {
            super(1, duration);
            this.gesture = gesture;
            PageController.this.animation = this;
            transMode = gesture.mode;
            this.onFinish = onFinish;
            Logger2.log(String.format("=========== ZoomPanInertiaAnimation: init _trans_mode=%d", transMode));
            // Scale mode decelerates the frame factor from the gesture's last scale to 1, so the
            // zoom keeps changing by less on each frame.
            if (transMode == 2) {
                setInterpolator(new DecelerateInterpolator());
                startX = this.gesture.scale;
                Logger2.log(String.format("=========== ZoomPanInertiaAnimation: _startX=%f", startX));
                endX = 1.0f;
            } else if (transMode == 3) {
                setInterpolator(new LinearInterpolator());
                PointF delta = this.gesture.translationDelta;
                float elapsed = this.gesture.elapsed;
                // Pan speed in pixels per second comes from the last delta and the elapsed ms: 30
                // px over 50 ms gives 600. Each frame moves the speed times the animation fraction
                // elapsed since the last frame, with the speed falling linearly to 0.
                startX = delta.x * 1000.0f / elapsed;
                startY = delta.y * 1000.0f / elapsed;
                endX = 0.0f;
            } else if (transMode == 6) {
                // Rotation rate per second, from the gesture angle and elapsed ms, decaying to 0.
                startX = this.gesture.rotationAngle * 1000.0f / this.gesture.elapsed;
                endX = 0.0f;
            }
            ((View) PageController.this.renderView).startAnimation(this);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            float x = (endX - startX) * interpolatedTime + startX;
            float y = (0.0f - startY) * interpolatedTime + startY;
            boolean apply = true;
            if (transMode == 2) {
                gesture.scale = x;
            } else if (transMode == 3) {
                PointF delta = gesture.translationDelta;
                delta.x = (interpolatedTime - lastTime) * x;
                delta.y = (interpolatedTime - lastTime) * y;
            } else if (transMode == 6) {
                gesture.rotationAngle = x;
            } else {
                apply = false;
            }
            if (apply) {
                PageController.this.adjustZoomDuringTransform(gesture, false);
            }
            lastTime = interpolatedTime;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Always clears the controller's animation; onFinish runs only when progress has
            // reached 1.
            PageController.this.animation = null;
            Logger2.log(String.format("=========== onAnimationEnd: _lastInterpolatedTime=%f", progress));
            if (progress >= 1.0f) {
                Runnable finish = onFinish;
                if (finish != null) {
                    onFinish = null;
                    PageController.this.pageView.postDelayed(finish, 10L);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
