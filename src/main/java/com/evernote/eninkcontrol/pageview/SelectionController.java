/*
 * Manages an ink selection on the viewed page: a lasso drawn point by point (addPoint, then
 * endPath) or a rectangle around given strokes (setShapeForSelection) gathers ink into a group,
 * formed under the page's write lock. Touch gestures then move and scale that group. Each gesture
 * builds up in viewMatrix, adjustSelectionMatrix checks its scale and turns it into pendingMatrix,
 * and applyShapeEdit transforms the group, reports the update and folds pendingMatrix into
 * contentMatrix. Dirty flags collect redraw requests that flushInvalidation turns into
 * invalidations and renders. A lone selected stroke may be classified as a shape and snapped to
 * nearby ink by applyTransform, and commitEdit or reset ends the session.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.eninkcontrol.model.ChangeFlusher;
import com.evernote.eninkcontrol.model.Document2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.ElementGroup;
import com.evernote.eninkcontrol.model.InkStroke;
import com.evernote.eninkcontrol.model.LayerCollection;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.SegmentedPath;
import com.evernote.eninkcontrol.model.Stroke;

import logging.Logger2;
import app.signature.PointBuffer;
import app.zoom.gesture.TouchZoomHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Only reset is synchronized on the instance; applyShapeEdit instead locks on the controller's
 * inkScroller while it transforms the group.
 */
public class SelectionController {

    /**
     * Nonzero once a single stroke has been classified; zero means no shape, which clearShape
     * restores and applyTransform refuses.
     */
    int shapeType;
    private PageController pageView;
    Path drawPath = new Path();
    /**
     * Lasso points as a flat x,y float sequence in page coordinates; size() counts floats, so
     * three points give 6.
     */
    PointBuffer pathPoints = new PointBuffer(200,200);
    /**
     * Scratch buffers reused by many methods, so each value must be read before the next mapping
     * overwrites it.
     */
    float scratchPoint[] = {0, 0};
    float scratchBounds[] = {0, 0, 0, 0};
    private String sessionId;
    /**
     * nanoTime of the last beginDrag, used to time a tap.
     */
    private long lastTouchTime;
    private PageView2 editSession; // The "input" page when editing existing ink in the page.

    /**
     * downPoint is in view pixels and anchors the tap-distance check; lastPoint holds the same
     * touch in page coordinates.
     */
    private PUPointF downPoint = new PUPointF();
    private PUPointF lastPoint = new PUPointF();
    /**
     * Page-space bounds of the drawn path, grown by addPoint and mapped together with the path by
     * applyShapeEdit.
     */
    private PURectF bounds = new PURectF();
    private PURectF strokesBounds = null; // bounds of just the stroke in the current selection
    /**
     * Set together with strokesBounds in updateSelectionBounds; adjustSelectionMatrix reads it
     * only when strokesBounds is not null.
     */
    private PURectF pageBounds = null;
    private SegmentedPath path;
    private boolean usesSegmentedPath = false;
    /**
     * True from a down on the selection until the finger moves beyond 1.5 hit radii or a non-move
     * action arrives.
     */
    private boolean tapCandidate = false;
    /**
     * True while the grouped ink is untouched; beginDrag, applyTransform and commitEdit clear it,
     * and reset closes the page only while it is true.
     */
    private boolean pristine = true;
    /**
     * Set by reset and cleared by commitSelection, so only the first commit of a session sends the
     * group's ids.
     */
    private boolean shapeDirty = false;
    /**
     * These dirty flags are consumed and cleared together by flushInvalidation.
     */
    private boolean pathDirty = false;
    private boolean redrawNeeded = false;
    private boolean fullRedraw = false;
    private boolean overlayDirty = false;
    private LayerCollection strokeGroup;
    private Matrix contentMatrix = new Matrix(); // accumulated transform of the committed selection edits
    private Matrix pendingMatrix = new Matrix(); // adjustment to the active selection -- only during manipulation
    /**
     * Gesture matrix in view space, updated by touchTracker and reset whenever the selection
     * bounds are recomputed.
     */
    private Matrix viewMatrix = new Matrix();
    /**
     * Last viewMatrix accepted by the scale check in adjustSelectionMatrix.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Scale limits relative to the current content scale; updateSelectionBounds recomputes them
     * from the stroke and page sizes.
     */
    private float maxScale = 3.0f;
    private float minScale = 0.3f;
    private TouchZoomHandler touchTracker = new TouchZoomHandler();
    /**
     * Scratch matrix that adjustSelectionMatrix fills and then swaps with pendingMatrix.
     */
    Matrix selectionMatrix = new Matrix();
    /**
     * True while onTouchEvent processes an active gesture, so isAdjusting also covers the
     * applyShapeEdit that ends it.
     */
    private boolean inTouchHandler = false;
    /**
     * Classifier output, the page-to-classifier mapping and its inverse, set together by
     * setShapeForSelection and nulled together by clearShape.
     */
    int shapeData[] = null;
    Matrix shapeMatrix = null;
    Matrix shapeInverse = null;

    public SelectionController(PageController view) {
        pageView = view;
        // reset() puts every flag, matrix and buffer into the no-selection state and computes the
        // first pendingMatrix.
        reset();
    }

    //=========================================================================

    private void adjustSelectionMatrix()
    {
        // mapRadius(1) gives the average scale; e.g. a 3.5x pinch with maxScale 3 reverts
        // viewMatrix to savedMatrix, so scaling stops at the last accepted value rather than being
        // clamped to exactly 3.
        float scale = viewMatrix.mapRadius(1);
        if (scale > maxScale || scale < minScale) {
            // out of range: restore the last accepted matrix
            viewMatrix.set(savedMatrix);
        }

        // Re-express the view-space gesture through the page matrices: page-inverse first, then
        // viewMatrix, then the page matrix.
        selectionMatrix.set(viewMatrix);
        selectionMatrix.preConcat(pageView.getPageInverseMatrix(editSession));
        selectionMatrix.postConcat(pageView.getPageMatrix(editSession));

        // Consistency check only: it logs when the page-inverse matrix does not invert to the page
        // matrix and changes nothing.
        Matrix inv = new Matrix();
        Matrix p2v = pageView.getPageInverseMatrix(editSession);
        Matrix v2p = pageView.getPageMatrix(editSession);
        p2v.invert(inv);
        if (!inv.equals(v2p))
            Logger2.log(String.format("=========== adjustSelectionMatrix: !inv.equals(viewToPage)"));

        if (strokesBounds != null) {
            // don't allow the selection to become lost
            Matrix adjust = new Matrix();
            adjust.set(getContentMatrix());
            adjust.postConcat(selectionMatrix);

            // Map the strokes' centre through the committed transform plus the new one to see
            // where it would land on the page.
            scratchPoint[0] = strokesBounds.centerX();
            scratchPoint[1] = strokesBounds.centerY();
            adjust.mapPoints(scratchPoint);

            // anchor selection to the page
            if (scratchPoint[0] < pageBounds.left)
                selectionMatrix.postTranslate(pageBounds.left - scratchPoint[0], 0);
            else if (scratchPoint[0] > pageBounds.right)
                selectionMatrix.postTranslate(pageBounds.right - scratchPoint[0], 0);
            // Each axis is pulled back on its own; e.g. a centre landing at y=-30 with top 0 gets
            // postTranslate(0, 30), putting it on the page edge.
            if (scratchPoint[1] < pageBounds.top)
                selectionMatrix.postTranslate(0, pageBounds.top - scratchPoint[1]);
            else if (scratchPoint[1] > pageBounds.bottom)
                selectionMatrix.postTranslate(0, pageBounds.bottom - scratchPoint[1]);
        }

        // swap selectionMatrix (scratch) into pendingMatrix
        Matrix tmp = pendingMatrix;
        pendingMatrix = selectionMatrix;
        selectionMatrix = tmp;
        // viewMatrix is recorded as accepted only here, after any revert above.
        savedMatrix.set(viewMatrix);
    }

    /**
     * Finds ink near a point given in classifier space: the point is mapped to page space with
     * shapeInverse, the document's nearest point within tolerance is looked up, and on a nonzero
     * result it is mapped back with shapeMatrix into outPoint, so callers compare it with
     * shapeData directly. Needs shapeInverse, shapeMatrix and editSession to be set.
     */
    private int hitTestPoint(float px, float py, float tolerance, int minConf, float[] outPoint) {
        scratchPoint[0] = px;
        scratchPoint[1] = py;
        shapeInverse.mapPoints(scratchPoint);
        Document2 doc = editSession.page;
        int rc = doc.findNearestPoint(scratchPoint[0], scratchPoint[1], tolerance, minConf, outPoint);
        if (rc != 0) {
            scratchPoint[0] = outPoint[0];
            scratchPoint[1] = outPoint[1];
            shapeMatrix.mapPoints(scratchPoint);
            outPoint[0] = scratchPoint[0];
            outPoint[1] = scratchPoint[1];
        }
        return rc;
    }

    //-------------------------------------------------------------------------------------------
    // Constant Shape tracking
    //-------------------------------------------------------------------------------------------

    private boolean clearShape() {
        // Returns whether a shape was set; only then is a type-0 page update posted, so repeated
        // calls post nothing.
        boolean rc = shapeType != 0;
        shapeType = 0;
        shapeData = null;
        shapeMatrix = null;
        shapeInverse = null;
        if (rc) {
            pageView.postPageUpdate(0, null, null);
        }
        return rc;
    }

    //-------------------------------------------------------------------------------------------
    // GESTURE HANDLING
    //-------------------------------------------------------------------------------------------

    private SegmentedPath buildPath() {
        // Pairs consecutive floats of pathPoints into points; the result may be null, which
        // endPath and setShapeForSelection treat as failure.
        ArrayList<PUPointF> list = new ArrayList<>();
        for (int ix = 0; ix < pathPoints.size(); ix += 2)
            list.add(new PUPointF(pathPoints.values[ix], pathPoints.values[ix + 1]));
        return SegmentedPath.fromPoints(list);
    }

    /**
     * Reports the edit to the session with the inverse of pendingMatrix, the page revision and the
     * session id; the group's ids go along only on the first commit of a session. Called by
     * applyShapeEdit while the write lock is held.
     */
    private void commitSelection() {
        PageView2 session = this.editSession;
        Matrix inverse = new Matrix();
        pendingMatrix.invert(inverse);
        long version = this.editSession.page.getRevision();
        String id = this.sessionId;
        boolean first = shapeDirty;
        session.applyUpdate(version, id, first, first && hasShape() ? strokeGroup.getIds() : null, inverse);
        shapeDirty = false;
    }

    /**
     * Bakes the finished gesture into the ink: the final pendingMatrix is combined with
     * contentMatrix and applied to the group under the write lock, then the lasso points, path and
     * bounds are mapped by the same matrix and contentMatrix absorbs it.
     */
    private void applyShapeEdit() {
        synchronized (pageView.inkScroller) {
            adjustSelectionMatrix();
            // Built from contentMatrix before contentMatrix absorbs pendingMatrix below.
            Matrix total = new Matrix(getContentMatrix());
            total.postConcat(pendingMatrix);
            float[] mapped = new float[12];

            PageView2 pageView = this.editSession;
            pageView.lockWrite();
            try {
                // The layer flag set when the group was formed is cleared before the transform and
                // commit.
                strokeGroup.setLayersFlag(false);
                pageView.page.transformGroup(strokeGroup, total, mapped, 0);
                commitSelection();
            } finally {
                pageView.unlockWrite();
            }

            // Keep a reference, because updateSelectionBounds below swaps a new matrix into
            // pendingMatrix.
            Matrix tmp = pendingMatrix;
            // mapPoints(float[]) transforms the whole array, so the buffer is trimmed to its
            // points first.
            pathPoints.trim();
            tmp.mapPoints(pathPoints.values);
            path = buildPath();
            tmp.mapRect(bounds);
            getContentMatrix().postConcat(tmp);
            // Recomputes bounds and scale limits for the moved ink and resets viewMatrix, so the
            // next gesture starts from identity.
            updateSelectionBounds();
        }

        // fullRedraw makes flushInvalidation rebuild regions and render the whole page.
        redrawNeeded = true;
        fullRedraw = true;
        flushInvalidation();
    }

    /**
     * Recomputes strokesBounds as the union of every child of every layer, sets pageBounds to the
     * page size and derives the scale limits; with no group or session it drops strokesBounds so
     * anchoring is skipped. Either way it ends by resetting viewMatrix and recomputing
     * pendingMatrix.
     */
    private void updateSelectionBounds() {
        if (strokeGroup != null && editSession != null) {

            PURectF bounds = null;
            for (PageNode layer: strokeGroup.layers) {
                for (InkElement obj: layer.getChildren()) {
                    if (bounds == null)
                        bounds = new PURectF(obj.getBounds());
                    else
                        bounds.union(obj.getBounds());
                }
            }

            pageView.getPageInverseMatrix(editSession);
            PointF size = editSession.page.getSize();
            PURectF pageBounds = new PURectF(0, 0, size.x, size.y);

            this.strokesBounds = bounds;
            this.pageBounds = pageBounds;

            // minSize is twice the hit radius mapped through the page matrix; real is the
            // committed content scale, which makes both limits relative to it.
            float minSize = pageView.getPageMatrix(editSession).mapRadius(pageView.config.hitRadius * 2);
            float real = getContentMatrix().mapRadius(1);

            // Example: minSize 40, strokes 200x100 and real 1 give max(0.25, max(0.2, 0.4)) = 0.4;
            // the final min keeps minScale at most 1.
            minScale = 0.25f;
            minScale = Math.max(minScale, Math.max(minSize / bounds.width(), minSize / bounds.height()) / real);
            minScale = Math.min(minScale, 1.0f);
            // Example: a 1000x1400 page and 200x100 strokes give min(4, min(5, 14)) = 4; the final
            // max keeps maxScale at least 1 even when the strokes already fill the page.
            maxScale = 4.0f;
            maxScale = Math.min(maxScale, Math.min(pageBounds.width() / bounds.width(), pageBounds.height() / bounds.height()) / real);
            maxScale = Math.max(maxScale, 1.0f);
        }
        else {
            strokesBounds = null;
        }

        viewMatrix.reset();
        adjustSelectionMatrix();
    }

    /**
     * Adds a view-space point to the lasso in the viewed page's coordinates; the first point
     * starts drawPath and seeds bounds, and each point requests an invalidation through pathDirty.
     */
    public void addPoint(float x, float y) {
        scratchPoint[0] = x;
        scratchPoint[1] = y;
        pageView.mapPointsToPage(pageView.getViewedPage(), scratchPoint);
        float pageX = scratchPoint[0];
        float pageY = scratchPoint[1];

        if (pathPoints.size() == 0) {
            drawPath.moveTo(pageX, pageY);
            bounds.set(pageX, pageY, pageX, pageY);
        }

        bounds.union(pageX, pageY);
        pathPoints.addPair(pageX, pageY);
        drawPath.lineTo(pageX, pageY);

        pathDirty = true;
        flushInvalidation();
    }

    /**
     * Ends any selection. The redraw flags are worked out first because they read hasShape,
     * pristine and the tracker before those are cleared. close() runs only for an untouched
     * selection, pairing with the save() made when the group was formed; edited sessions skip it.
     */
    public synchronized void reset() {
        clearShape();

        if (editSession != null && isEditable()) {
            PageView2 pageView = editSession;
            pageView.lockWrite();
            try {
                pageView.page.close();
            } finally {
                pageView.unlockWrite();

            }
            fullRedraw = true;
        }

        if (hasShape()) {
            redrawNeeded = true;
            overlayDirty = true;
        }

        if (touchTracker.isActive() || !pristine || strokeGroup != null)
            redrawNeeded = true;

        editSession = null;
        // Marks the next commit as the first of a new session.
        shapeDirty = true;
        touchTracker.mode = 0;
        pristine = true;
        sessionId = null;
        path = null;
        strokeGroup = null;
        contentMatrix.reset();
        // With strokeGroup now null this clears strokesBounds, resets viewMatrix and recomputes
        // pendingMatrix.
        updateSelectionBounds();

        pathPoints.clear();
        // pathDirty is raised only when a visible lasso is erased.
        if (!drawPath.isEmpty()) {
            drawPath.reset();
            pathDirty = true;
        }

        flushInvalidation();
    }

    /**
     * Closes the lasso and turns it into a selection; it resets and returns false when there are
     * fewer than three points (size below 6 floats), when the path cannot be built or when nothing
     * is gathered.
     */
    public boolean endPath() {
        if (pathPoints.size() < 6) {
            reset();
            return false;
        }

        pathPoints.trim();
        drawPath.lineTo(pathPoints.values[0], pathPoints.values[1]); // close the shape
        path = buildPath();
        if (path == null) {
            reset();
            return false;
        }

        // The selection binds to whichever page is viewed now; later mapping and locking use
        // editSession.
        PageView2 session = pageView.getViewedPage();
        editSession = session;
        usesSegmentedPath = true;

        // save() and eraseAlong run under the write lock, and the group eraseAlong returns becomes
        // the selection.
        session.lockWrite();
        try {
            session.page.save();
            strokeGroup = session.page.eraseAlong(path);
            if (strokeGroup == null || strokeGroup.isEmpty()) {
                // Nulling strokeGroup first makes reset() see no shape, so it does not call
                // close() a second time.
                strokeGroup = null;
                session.page.close();
                reset();
                return false;
            }

            // This layer flag is cleared again in applyShapeEdit before the group is transformed.
            strokeGroup.setLayersFlag(true);
            // Pending changes are flushed while the lock is still held, when an updater exists.
            ChangeFlusher updater = session.updater;
            if (updater != null)
                updater.flush();
        } finally {
            session.unlockWrite();
        }

        // A fresh id per selection, passed to every applyUpdate of this session.
        sessionId = UUID.randomUUID().toString();
        updateSelectionBounds();
        touchTracker.mode = 0;
        fullRedraw = true;
        redrawNeeded = true;
        flushInvalidation();
        return true;
    }


    /**
     * Replaces the one selected stroke with its recognized shape: needs a first layer holding
     * exactly one stroke, a nonzero shapeType and no edits yet. Anchor points in shapeData are
     * first snapped to ink within twice the hit radius, then the new stroke is fitted with
     * shapeInverse; returns true only when that fit succeeds.
     */
    public boolean applyTransform() {
        if (strokeGroup != null && strokeGroup.layers.size() != 0 && isEditable()) {
            List<? extends InkElement> list = strokeGroup.layers.get(0).getChildren();
            if (list != null && shapeType != 0 && list.size() == 1 && list.get(0).isStroke()) {
                InkStroke oldStroke = (InkStroke)list.get(0);

                if (shapeData != null) {
                    Stroke newStroke = (Stroke) InkElement.toSelectable(oldStroke);
                    int data[] = shapeData;
                    // snap the recognized shape's anchor points to nearby ink
                    if (data != null && data.length >= 3) {
                        // data[0] picks the snapping rule; code 1 and unlisted codes snap nothing.
                        switch (data[0]) {
                            case 1:
                                break;
                            case 2:
                                if (data[1] == 10) {
                                    // Snaps on the midpoint of the points at indices 2-3 and 6-7;
                                    // the offset moves all five points (x at even indices 2-10, y
                                    // at odd 3-11), and the int compound assignment truncates each
                                    // sum, e.g. 10 + 2.7 stores 12.
                                    float cx = (data[2] + data[6]) / 2f;
                                    float cy = (data[3] + data[7]) / 2f;
                                    float point[] = {0, 0, 0};
                                    float tolerance = pageView.config.hitRadius * 2;
                                    if (hitTestPoint(cx, cy, tolerance, 255, point) != 0) {
                                        float dx = point[0] - cx;
                                        float dy = point[1] - cy;
                                        data[2] += dx;  data[4] += dx;  data[6] += dx;  data[8] += dx;  data[10] += dx;
                                        data[3] += dy;  data[5] += dy;  data[7] += dy;  data[9] += dy;  data[11] += dy;
                                    }
                                }
                                break;
                            case 3: {
                                // Only the first point (indices 2-3) is shifted onto nearby ink.
                                float px = data[2];
                                float py = data[3];
                                float point[] = {0, 0, 0};
                                float tolerance = pageView.config.hitRadius * 2;
                                if (hitTestPoint(px, py, tolerance, 255, point) != 0) {
                                    float dx = point[0] - px;
                                    float dy = point[1] - py;
                                    data[2] += dx;  data[3] += dy;
                                }
                                break;
                            }
                            case 4:
                            case 6: {
                                // Needs data[1] of at least 4; both endpoints snap separately,
                                // rounded to the nearest int, and here the tolerance is also
                                // mapped through the page matrix.
                                if (data[1] < 4)
                                    break;
                                float point[] = {0, 0, 0};
                                float tolerance = pageView.config.hitRadius * 2;
                                tolerance = pageView.getPageMatrix(editSession).mapRadius(tolerance);
                                if (hitTestPoint(data[2], data[3], tolerance, 255, point) != 0) {
                                    data[2] = (int)(point[0] + 0.5f);
                                    data[3] = (int)(point[1] + 0.5f);
                                }
                                if (hitTestPoint(data[4], data[5], tolerance, 255, point) != 0) {
                                    data[4] = (int)(point[0] + 0.5f);
                                    data[5] = (int)(point[1] + 0.5f);
                                }
                                break;
                            }
                        }
                    }

                    // On success the stroke is swapped into the group, the shape is cleared and
                    // applyShapeEdit commits the change; pristine is already false by then, so a
                    // later reset does not close the page.
                    if (newStroke.applyTransform(shapeData, shapeInverse)) {
                        strokeGroup.layers.get(0).replaceChild(oldStroke, newStroke);
                        pristine = false;
                        clearShape();
                        applyShapeEdit();
                        redrawNeeded = true;
                        fullRedraw = true;
                        flushInvalidation();
                        pageView.renderView.requestRender();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finishes the session. Edited ink is saved and regrouped by ids: if found the session
     * refreshes, otherwise the page is closed, and regions are rebuilt either way; untouched ink
     * just refreshes. pristine is cleared before reset() so reset does not close the page.
     */
    public void commitEdit() {
        if (!hasShape()) return;
        if (!pristine) {
            PageView2 pageView = editSession;
            pageView.lockWrite();
            try {
                pageView.page.save();

                if (pageView.page.groupByIds(strokeGroup.getIds()) != null)
                    pageView.refresh(0);
                else
                    pageView.page.close();
            } finally {
                pageView.unlockWrite();
                pageView.rebuildRegions();
            }

        } else {
            PageView2 pageView = editSession;
            pageView.lockWrite();
            try {
                pageView.refresh(0);
            } finally {
                pageView.unlockWrite();
            }
        }

        pristine = false;
        reset();
    }

    Matrix getContentMatrix() {
        return contentMatrix;
    }

    //-------------------------------------------------------------------------------------------
    // GETTERS/SETTERS
    //-------------------------------------------------------------------------------------------

    // Composite transform of the selection
    public void getTransform(Matrix dst) {
        // Committed transform first, then the one in progress, the same order applyShapeEdit uses.
        dst.set(getContentMatrix());
        dst.postConcat(pendingMatrix);
    }

    public LayerCollection getStrokeGroup() {
        return strokeGroup;
    }

    /**
     * A point goes through contentMatrix, then pendingMatrix, then the viewed page's page-inverse
     * matrix, since each preConcat applies before what is already there.
     */
    public Matrix createViewMatrix() {
        Matrix vm = pageView.getPageInverseMatrix(pageView.getViewedPage());
        vm.preConcat(pendingMatrix);
        vm.preConcat(getContentMatrix());
        return vm;
    }

    public boolean hasShape() {
        return strokeGroup != null;
    }

    public boolean isSegmentedPath() {
        return usesSegmentedPath;
    }

    public boolean isAdjusting() {
        return hasShape() && (touchTracker.isActive() || inTouchHandler);
    }

    public boolean isEditable() {
        return hasShape() && pristine;
    }

    /**
     * Turns the dirty flags into at most one of two render paths and always clears all four. A
     * path or redraw change invalidates the view; fullRedraw rebuilds regions and renders the
     * whole page; otherwise redrawNeeded, or overlayDirty with an active selection, requests a
     * render and an invalidate.
     */
    void flushInvalidation() {
        boolean pathDirty = this.pathDirty;
        if (pathDirty || this.redrawNeeded || this.fullRedraw || this.overlayDirty) {
            boolean redrawNeeded = this.redrawNeeded;
            boolean overlayDirty = this.overlayDirty;
            boolean fullRedraw = this.fullRedraw;
            if (pathDirty || redrawNeeded)
                pageView.pageView.postInvalidate();
            if (fullRedraw) {
                pageView.getViewedPage().rebuildRegions();
                pageView.renderEntirePage();
            } else if (redrawNeeded || overlayDirty && pageView.hasActiveSelection()) {
                pageView.renderView.requestRender();
                pageView.pageView.postInvalidate();
            }
            this.redrawNeeded = false;
            this.pathDirty = false;
            this.overlayDirty = false;
            this.fullRedraw = false;
        }
    }

    //-------------------------------------------------------------------------------------------
    // TOUCH HANDLING
    //-------------------------------------------------------------------------------------------

    // Whether the given view point lies on the current selection.
    private boolean isOverSelection(int x, int y) {
        if (!hasShape())
            return false;

        // A lasso selection tests the page point against its closed path.
        if (usesSegmentedPath) {
            scratchPoint[0] = x;
            scratchPoint[1] = y;
            pageView.mapPointsToPage(editSession, scratchPoint);
            return path.contains(scratchPoint[0], scratchPoint[1]);
        }

        // Otherwise the view point goes through the page matrix and the inverse of the full
        // selection transform into the strokes' own coordinates, where a square of hitRadius,
        // mapped the same way, is hit-tested layer by layer; the first layer with any hit returns
        // true.
        Matrix total = new Matrix(contentMatrix);
        total.postConcat(pendingMatrix);
        Matrix inverse = new Matrix();
        total.invert(inverse);
        Matrix toContent = pageView.getPageMatrix(editSession);
        toContent.postConcat(inverse);
        scratchPoint[0] = x;
        scratchPoint[1] = y;
        toContent.mapPoints(scratchPoint);
        float radius = toContent.mapRadius(pageView.config.hitRadius);
        PURectF area = new PURectF(scratchPoint[0] - radius, scratchPoint[1] - radius,
                scratchPoint[0] + radius, scratchPoint[1] + radius);

        ArrayList hits = new ArrayList<>();
        for (PageNode layer: strokeGroup.layers) {
            ((ElementGroup) layer).hitTest(area, hits);
            if (hits.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Handles touches only while a selection exists. During an active gesture every event goes to
     * touchTracker and is consumed; otherwise a down on the selection or a second finger can start
     * a gesture through beginDrag.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasShape()) return false;

        if (touchTracker.isActive()) {
            inTouchHandler = true;
            // Zero from handleTouch means the gesture ended, so its result is baked into the ink.
            if (touchTracker.handleTouch(event, viewMatrix) == 0) {
                // The gesture finished
                applyShapeEdit();
                // Example: a down and up within 1000 ms of beginDrag that never moved more than
                // 1.5 hit radii leaves tapCandidate set.
                if (tapCandidate && ((System.nanoTime() - lastTouchTime)/1000000) < 1000)
                    reset(); // second tap, without a change, ends editing
                tapCandidate = false;
            } else {
                if (tapCandidate) {
                    int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
                    if (actionCode != MotionEvent.ACTION_MOVE || Math.hypot(event.getX() - downPoint.x, event.getY() - downPoint.y) > pageView.config.hitRadius * 1.5f)
                        tapCandidate = false;
                }

                // still inside a gesture, so process the update
                adjustSelectionMatrix();
                // overlayDirty makes flushInvalidation request a render of the moving overlay.
                if (!overlayDirty) overlayDirty = true;
                flushInvalidation();
            }
            inTouchHandler = false;
            return true;
        }

        // A new touch starts with no tap pending.
        tapCandidate = false;
        boolean consume = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A hit from pageView.hitTest marks a tap candidate without consuming the event or
                // starting a gesture.
                if (pageView.hitTest((int)event.getX(), (int)event.getY(), false))
                    tapCandidate = true;
                else if (!pageView.hitTest((int)event.getX(), (int)event.getY(), false)) {
                    if (isOverSelection((int)event.getX(), (int)event.getY())
                            && touchTracker.beginTouch(event, 15, viewMatrix, false)) {
                        if (beginDrag((int)event.getX(), (int)event.getY())) {
                            adjustSelectionMatrix();
                            tapCandidate = true;
                            consume = true;
                        } else
                            touchTracker.mode = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger may start a gesture without touching the selection, and it is
                // never a tap candidate.
                if (touchTracker.beginTouch(event, 14, viewMatrix, false)) {
                    if (beginDrag((int)event.getX(), (int)event.getY())) {
                        adjustSelectionMatrix();
                        consume = true;
                    } else
                        touchTracker.mode = 0;
                }
                break; }
        }

        return consume;
    }

    /**
     * Selects the given strokes with a rectangle around their combined bounds and, when addShape
     * is set, tries to classify a lone plain stroke as a shape. Returns false if the list is empty
     * or no group forms; once the group exists it returns true whether or not a shape is found.
     */
    public boolean setShapeForSelection(List<Stroke> theStrokes, boolean addShape) {
        reset();
        if (theStrokes.isEmpty())
            return false;

        usesSegmentedPath = false;
        RectF r = new PURectF();
        for (Stroke stroke: theStrokes)
            r.union(stroke.getBounds());

        // drawPath goes back to the bottom-left corner to close the outline; pathPoints keeps only
        // the four corners.
        drawPath.moveTo(r.left, r.bottom);
        drawPath.lineTo(r.left, r.top);
        drawPath.lineTo(r.right, r.top);
        drawPath.lineTo(r.right, r.bottom);
        drawPath.lineTo(r.left, r.bottom);
        pathPoints.addPair(r.left, r.bottom);
        pathPoints.addPair(r.left, r.top);
        pathPoints.addPair(r.right, r.top);
        pathPoints.addPair(r.right, r.bottom);
        pathPoints.trim();

        bounds = new PURectF(r);
        path = buildPath();
        if (path == null) {
            reset();
            return false;
        }

        PageView2 session = pageView.getViewedPage();
        editSession = session;

        session.lockWrite();
        try {
            session.page.save();
            // groupStrokes takes the place of eraseAlong; otherwise this follows endPath, without
            // the updater flush.
            strokeGroup = session.page.groupStrokes(theStrokes);
            if (strokeGroup == null || strokeGroup.isEmpty()) {
                strokeGroup = null;
                session.page.close();
                reset();
                return false;
            }

            strokeGroup.setLayersFlag(true);
        } finally {
            session.unlockWrite();
        }

        sessionId = UUID.randomUUID().toString();
        updateSelectionBounds();
        touchTracker.mode = 0;
        fullRedraw = true;
        redrawNeeded = true;
        flushInvalidation();

        if (addShape) {
            clearShape();
            // Classification needs one layer holding exactly one stroke whose stroke type is 0; a
            // nonzero type returns true unclassified.
            if (strokeGroup != null && strokeGroup.layers.size() == 1) {
                List<? extends InkElement> list = strokeGroup.layers.get(0).getChildren();
                if (list.size() == 1 && list.get(0).isStroke()) {
                    InkStroke obj = (InkStroke) list.get(0);
                    if (obj.getStrokeType() != 0)
                        return true;

                    float pointData[] = obj.getVertices();
                    // Starting y at Integer.MAX_VALUE makes the first vertex win, after which any
                    // vertex with a smaller y replaces it.
                    PUPointF tickBase = new PUPointF(0, Integer.MAX_VALUE);

                    Matrix mapping = new Matrix();
                    PURectF bounds = obj.getBounds();

                    // Use the topmost vertex of the stroke as the tick base.
                    for (int ix = 0; ix < pointData.length - 1; ix += 2)
                        if (pointData[ix + 1] < tickBase.y)
                            tickBase.set(pointData[ix], pointData[ix + 1]);

                    // Offset and scale the vertices before classification.
                    mapping.preTranslate(256 - bounds.left, 256 - bounds.top);
                    // The translate puts the bounds' top-left at (256,256) before scaling, so e.g.
                    // an 800-unit stroke is halved and that corner lands at (128,128); sizes from
                    // 100 to 600 keep scale 1.
                    float scale = Math.max(bounds.width(), bounds.height());
                    if (scale > 1200)
                        mapping.postScale(0.25f, 0.25f);
                    else if (scale > 600)
                        mapping.postScale(0.5f, 0.5f);
                    else if (scale < 100)
                        mapping.postScale(2, 2);

                    if (!mapping.isIdentity())
                        mapping.mapPoints(pointData);
                    // Vertices are rounded to ints (half up for positive values) and a -1,-1 pair
                    // is appended after them.
                    int intPoints[] = new int[pointData.length + 2];
                    for (int ix = 0; ix < pointData.length; ++ix)
                        intPoints[ix] = (int) ((float) pointData[ix] + 0.5f);
                    intPoints[intPoints.length - 2] = -1;
                    intPoints[intPoints.length - 1] = -1;

                    {
                        // The render queue is reset before each recognize call.
                        pageView.renderQueue.reset();
                        int result[] = pageView.renderQueue.recognize(intPoints); // classify

                        if (result != null) {
                            shapeType = 0;
                            // Maps the classifier's result code to shapeType; an unlisted code
                            // leaves 0, which applyTransform rejects.
                            switch (result[0]) {
                                case 1:
                                    shapeType = 6;
                                    break;
                                case 2:
                                    shapeType = 1;
                                    break;
                                case 3:
                                    shapeType = result[1] == 3 ? 2 : 3;
                                    break;
                                case 4:
                                case 5:
                                    shapeType = 4;
                                    break;
                                case 6:
                                    shapeType = 5;
                                    break;

                            }

                            // Kept for applyTransform: the raw result, the page-to-classifier
                            // mapping and its inverse.
                            shapeData = result;
                            shapeMatrix = mapping;
                            shapeInverse = new Matrix();
                            shapeMatrix.invert(shapeInverse);

                            Matrix p2v = pageView.getPageInverseMatrix(editSession);
                            // The tick base is mapped through the page-inverse matrix before being
                            // posted with the shape type and the stroke's page bounds.
                            bounds.transform(p2v, scratchBounds);

                            if (scratchPoint != null && scratchPoint.length == 2) {
                                scratchPoint[0] = tickBase.x;
                                scratchPoint[1] = tickBase.y;
                                p2v.mapPoints(scratchPoint);
                                tickBase.x = scratchPoint[0];
                                tickBase.y = scratchPoint[1];
                            }

                            pageView.postPageUpdate(shapeType, bounds, tickBase);
                        }
                    }
                }
            }

            Logger2.log(String.format("=========== setShapeForSelection: !!!!!!!!!!!!! shape=%d", shapeType));
        }
        return true;
    }

    // Start dragging the selection from the given view point.
    public boolean beginDrag(int x, int y) {
        if (!hasShape())
            return false;

        // The start point is kept in page coordinates as lastPoint and in view pixels as
        // downPoint, with the time kept for the tap check.
        scratchPoint[0] = x;
        scratchPoint[1] = y;
        pageView.mapPointsToPage(editSession, scratchPoint);

        // After an earlier edit the page is saved again and the group re-formed by ids before the
        // new drag.
        if (!pristine) {
            PageView2 pageView = editSession;
            pageView.lockWrite();
            try {
                pageView.page.save();
                pageView.page.groupByIds(strokeGroup.getIds());
                if (strokeGroup != null)
                    strokeGroup.setLayersFlag(true);
            } finally {
                pageView.unlockWrite();

            }
        }

        lastPoint.set(scratchPoint[0], scratchPoint[1]);
        // Recomputing bounds resets viewMatrix, so the drag starts from identity over the current
        // content.
        updateSelectionBounds();

        // Dragging marks the selection edited and drops any recognized shape.
        pristine = false;
        clearShape();
        redrawNeeded = true;
        fullRedraw = true;
        downPoint.set(x, y);
        lastTouchTime = System.nanoTime();
        flushInvalidation();
        return true;
    }

}
