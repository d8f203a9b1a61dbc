/*
 * Collects ink path segments from a PointStrokeBuilder into Stroke objects and hands them out two
 * ways: as incremental snapshots for drawing and as committed updates sent to the PageController.
 * Segments arrive through addPoints, which appends them to the current stroke and grows a dirty
 * rectangle. commitStroke moves a stroke into both the snapshot list and the unsent list and
 * starts a fresh one. takeSnapshot drains the snapshot list and records how much of the current
 * stroke it has covered, while flushPending drains the unsent list to the host once a PageView2 is
 * attached. Every change to the lists and counters happens under the collector's lock.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.RectF;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PathSegment;
import com.evernote.eninkcontrol.model.Stroke;
import app.ink.PointStrokeBuilder;
import app.ink.StrokeSink;
import app.ink.StrokeSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InkStrokeCollector implements StrokeSink {
    /**
     * Number of currentStroke segments already included in a snapshot; takeSnapshot uses it as the
     * next start index, and zero means none yet.
     */
    private int committedCount;
    PURectF dirtyRect;
    /**
     * Last control point seen, mirrored for reflected segments; it may refer to the reused
     * reflected object.
     */
    private PUPointF anchor;
    private Stroke currentStroke;
    private PUPointF lastPoint;
    private float maxWidth;
    private PUPointF reflected;
    PointStrokeBuilder pipeline;
    public IntPoint pageCopy;
    private PageController host;
    public PageView2 page;
    /**
     * Committed strokes not yet taken by takeSnapshot; a committed stroke also enters unsent, and
     * the two lists are drained independently.
     */
    private List<PendingStroke> strokes;
    /**
     * Committed strokes not yet passed to the host by flushPending, in commit order.
     */
    private List<PendingStroke> unsent;

    public InkStrokeCollector(PageController parent, IntPoint page) {
        this.strokes = new ArrayList();
        this.unsent = new ArrayList();
        this.dirtyRect = new PURectF();
        this.anchor = null;
        this.lastPoint = null;
        this.reflected = new PUPointF();
        this.maxWidth = 0.0f;
        this.host = parent;
        this.pageCopy = new IntPoint(page);
        this.currentStroke = Stroke.create(parent.getPenWidth(page), page.col);
        this.pipeline = new PointStrokeBuilder(parent, this, this.pageCopy, parent.getPageScale());
    }

    /**
     * Grows dirtyRect over the points a segment touches and records the end point and control
     * point the next segment needs.
     */
    private void trackPoint(PathSegment seg) {
        // After a snapshot empties dirtyRect, seeding it with the previous end point keeps the
        // join between old and new segments inside the redrawn area.
        if (this.lastPoint != null && this.dirtyRect.isUnset()) {
            this.dirtyRect.union(this.lastPoint.x, this.lastPoint.y);
        }
        switch (seg.type) {
            // Type 3 segments carry an explicit control point in point2, kept as the anchor for
            // later reflection.
            case 3:
                this.anchor = seg.point2;
                this.dirtyRect.union(this.anchor.x, this.anchor.y);
                break;
            case 4:
                // With no earlier control point there is nothing to mirror, so the segment is
                // skipped entirely: maxWidth and lastPoint stay unchanged.
                if (this.anchor == null) {
                    return;
                }
                // Control point mirrored through the previous end point.
                this.reflected.set((this.lastPoint.x * 2.0f) - this.anchor.x, (this.lastPoint.y * 2.0f) - this.anchor.y);
                // Example: end point (10, 10) and anchor (6, 8) give (14, 12); the shared
                // reflected object becomes the anchor, so chained reflections mirror the previous
                // result.
                this.anchor = this.reflected;
                this.dirtyRect.union(this.anchor.x, this.anchor.y);
                break;
            default:
                break;
        }
        // Type 1 segments do not count toward maxWidth.
        if (seg.type != 1) {
            this.maxWidth = Math.max(this.maxWidth, seg.width);
        }
        // point1 is taken as the segment's end point for the next reflection and dirty seeding.
        this.lastPoint = seg.point1;
        this.dirtyRect.union(this.lastPoint.x, this.lastPoint.y);
    }

    /**
     * Queues the current stroke for snapshot and host delivery when isFilled() reports false, then
     * starts a stroke styled for nextPage, or for the current page when nextPage is null;
     * otherwise it only restyles the existing stroke for nextPage.
     */
    private synchronized void commitStroke(IntPoint nextPage) {
        if (!this.currentStroke.isFilled()) {
            // A separate IntPoint is recorded because updatePage edits pageCopy in place, which
            // would otherwise change the page of already queued strokes.
            PendingStroke update = new PendingStroke(this.currentStroke, new IntPoint(this.pageCopy), false);
            update.flushed = true;
            this.strokes.add(update);
            this.unsent.add(update);
            if (nextPage == null) {
                nextPage = this.pageCopy;
            }
            this.currentStroke = Stroke.create(this.host.getPenWidth(nextPage), nextPage.col);
            // Cleared so the new stroke's first segment does not seed dirtyRect from the old
            // stroke's end.
            this.lastPoint = null;
        } else if (nextPage != null) {
            this.currentStroke.setColor(nextPage.col);
            this.currentStroke.setWidth(this.host.getPenWidth(nextPage));
        }
    }

    /**
     * Does nothing until page is set; otherwise commits the current stroke if needed and hands
     * each unsent stroke to applyPageUpdate in commit order, removing it first.
     */
    synchronized void flushPending() {
        if (this.page == null) {
            return;
        }
        if (!this.currentStroke.isFilled()) {
            commitStroke(null);
        }
        while (!this.unsent.isEmpty()) {
            PendingStroke update = (PendingStroke) this.unsent.remove(0);
            this.host.applyPageUpdate(this.page, update.stroke, update.page);
        }
    }

    /**
     * Clears the pipeline and the current stroke and restarts snapshot counting; the strokes and
     * unsent lists are left as they are.
     */
    public synchronized void reset() {
        this.pipeline.reset();
        this.currentStroke.clear();
        this.committedCount = 0;
        this.lastPoint = null;
        this.dirtyRect.setEmpty();
    }

    /**
     * With nothing unsent, all committed strokes are dropped; otherwise leading entries are
     * removed until one still waiting in unsent is reached. Any removal resets committedCount to
     * zero.
     */
    public synchronized void trimSent() {
        if (!this.strokes.isEmpty()) {
            if (this.unsent.isEmpty()) {
                this.strokes.clear();
                this.committedCount = 0;
            }
            while (!this.strokes.isEmpty() && !this.unsent.contains(this.strokes.get(0))) {
                this.strokes.remove(0);
                this.committedCount = 0;
            }
        }
    }

    /**
     * Returns the strokes to draw since the previous call, or null when there is nothing new.
     */
    public synchronized PageSnapshot takeSnapshot(PURectF dirty) {
        PageSnapshot snap;
        if (this.strokes.isEmpty()) {
            // Returns null when no new segments arrived since the last snapshot, or when an
            // uncommitted stroke is still within smallStrokeSize.
            if (this.committedCount >= this.currentStroke.getSegments().size()) {
                return null;
            }
            if (isSmallEnough(this.host.config.smallStrokeSize)) {
                return null;
            }
            // Only the current stroke is new; it is copied because collection keeps appending to
            // the live one, and startIndex marks which of its segments were already delivered.
            snap = new PageSnapshot(this.page);
            snap.strokes.add(new PendingStroke(this.currentStroke, this.pageCopy, true));
            snap.startIndex = this.committedCount;
        } else {
            // Committed strokes are handed over as they are and removed from the list, followed by
            // a copy of the unfinished stroke when isFilled() reports false.
            snap = new PageSnapshot(this.page);
            snap.strokes.addAll(this.strokes);
            if (!this.currentStroke.isFilled()) {
                snap.strokes.add(new PendingStroke(this.currentStroke, this.pageCopy, true));
            }
            snap.startIndex = this.committedCount;
            this.strokes.clear();
        }
        // Example: with 5 segments and committedCount 2, the snapshot gets startIndex 2 and
        // committedCount becomes 5, so a repeat call with no new segments returns null.
        this.committedCount = this.currentStroke.getSegments().size();
        this.dirtyRect.setEmpty();
        this.maxWidth = 0.0f;
        // An empty current stroke means the next segment begins a new stroke, so no old end point
        // should seed dirtyRect.
        if (this.committedCount == 0) {
            this.lastPoint = null;
        }
        return snap;
    }

    /**
     * True only before any part of the current stroke has been snapshotted and while its bounds
     * fit within maxTiny on both axes; it takes no lock itself, and takeSnapshot calls it while
     * holding the lock.
     */
    public boolean isSmallEnough(float maxTiny) {
        if (this.committedCount <= 0) {
            RectF strokeBounds = this.currentStroke.getBounds();
            if (strokeBounds.width() <= maxTiny && strokeBounds.height() <= maxTiny) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether a snapshot already covered segments of the current stroke, not whether the
     * stroke has segments.
     */
    public synchronized boolean hasPoints() {
        return this.committedCount > 0;
    }

    /**
     * Appends and tracks a whole batch under one lock, so a snapshot never sees half a batch;
     * always returns true.
     */
    public boolean addPoints(Collection<PathSegment> path) {
        synchronized (this) {
            for (PathSegment seg : path) {
                this.currentStroke.appendSegment(seg);
                trackPoint(seg);
            }
        }
        return true;
    }

    /**
     * Commits the current stroke and sends every unsent stroke to the host, provided a page is
     * attached.
     */
    public void onFinish(StrokeSource pipeline) {
        commitStroke(null);
        flushPending();
    }

    /**
     * Commits without sending; strokes wait in unsent until a later flushPending.
     */
    public void onPause(StrokeSource pipeline) {
        if (!this.currentStroke.isFilled()) {
            commitStroke(null);
        }
    }

    /**
     * Returns false for the same page; otherwise commits the current stroke, restyles the next one
     * for the new page, updates pageCopy and the pipeline's style, and returns true.
     */
    public synchronized boolean updatePage(IntPoint page) {
        if (page.equals(this.pageCopy)) {
            return false;
        }
        commitStroke(page);
        // Updates the existing copy in place so the pipeline sharing it sees the change.
        IntPoint current = this.pageCopy;
        current.col = page.col;
        current.row = page.row;
        this.pipeline.setStrokeStyle(page);
        return true;
    }

    /**
     * Result of takeSnapshot; startIndex counts the current stroke's segments delivered by earlier
     * snapshots.
     */
    public class PageSnapshot {
        public int startIndex = 0;
        public List<PendingStroke> strokes = new ArrayList<>();

        PageSnapshot(PageView2 page) {
        }
    }

    /**
     * Pairs a stroke with its page; copy selects Stroke.copy for the still-growing current stroke,
     * while committed strokes, no longer appended to, are stored directly.
     */
    public class PendingStroke {
        public boolean flushed = false;
        public IntPoint page;
        public Stroke stroke;

        public PendingStroke(Stroke stroke, IntPoint page, boolean copy) {
            this.page = page;
            if (copy) {
                this.stroke = Stroke.copy(stroke);
            } else {
                this.stroke = stroke;
            }
        }
    }
}
