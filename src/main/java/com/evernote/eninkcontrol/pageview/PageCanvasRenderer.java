/*
 * Renders notebook pages onto an Android Canvas through a pool of bitmap tiles, one per visible
 * page. drawPages assigns visible pages to tiles via updatePages and brings each tile up to date
 * through renderTile, which replays the page's pending layers and then the in-progress touch
 * strokes. It then draws the bitmaps, offset by the scroll position plus a per-page gap, and
 * overlays the selection on the viewed page. onSurfaceChanged must run first, since it lays out
 * the page geometry and sizes the tile pool. buildStrokePath converts in-progress strokes to view
 * coordinates for a live overlay, and invalidateRegion sends repaints to that overlay or to the
 * view.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.evernote.eninkcontrol.model.IntPoint;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.LayerCollection;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.mutitouch.TouchContact;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import com.obnevio.oldEverTask.R;

import backend.ErrorReport;
import logging.Logger2;
import ink.pagerender.PageLayout;

import java.util.ArrayList;
import java.util.List;

public class PageCanvasRenderer {

    /**
     * Tiles assigned to visible pages; onSurfaceChanged sets how many there are, and each tile
     * owns one bitmap.
     */
    List<PageTile> tiles = new ArrayList<PageTile>();
    /**
     * Scratch list in which updatePages builds the new tile order before swapping it with tiles.
     */
    List<PageTile> spareTiles = new ArrayList<PageTile>();
    /**
     * The two page lists are swapped rather than copied, so updatePages can compare the freshly
     * queried visible pages with the previous set without allocating.
     */
    List<PageView2> currentPages = new ArrayList<PageView2>();
    List<PageView2> pendingPages = new ArrayList<PageView2>();
    /**
     * Filled through PageView2.takeDirtyRect in renderTile, drawn into the tile, then cleared.
     */
    ArrayList<PageNode> pendingLayers = new ArrayList<PageNode>();

    private View view;
    private PageController pageView;

    /**
     * Offset of the first visible page; each following page is shifted by one more pageGap. Both
     * are passed to getVisiblePages.
     */
    Point scrollOffset = new Point();
    Point pageGap = new Point();
    /**
     * Reused to receive the selection transform in drawPages.
     */
    Matrix tileMatrix = new Matrix();

    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Paint bitmapPaint = new Paint();

    BitmapDrawable textureDrawable;
    private boolean layoutChanged = false;
    /**
     * Multiplies every stroke width; onSurfaceChanged resets it to 1.
     */
    private float zoomScale = 1.0f;

    /**
     * These defaults are replaced by resource values in the constructor.
     */
    private int portTileCount = 32;
    private int landTileCount = 42;

    boolean liveStrokesEnabled = true;
    private LiveStrokesOverlayView liveStrokesOverlay;

    /**
     * Sets up three paints: strokePaint outlines paths, fillPaint fills them, and bitmapPaint
     * filters the tile bitmaps when they are scaled. v.host must already have a context, since the
     * tile counts and the graph texture come from its resources.
     */
    public PageCanvasRenderer(PageController v, View view) {
        pageView = v;
        this.view = view;

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(Color.RED);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeWidth(1);
        fillPaint.setColor(Color.RED);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        Resources res = v.host.getContext().getResources();
        landTileCount = res.getInteger(R.integer.paper_tile_count_in_raw_land);
        portTileCount = res.getInteger(R.integer.paper_tile_count_in_raw_port);

        // The texture repeats in both directions, so it can cover an area of any size.
        textureDrawable = (BitmapDrawable) res.getDrawable(R.drawable.graph_texture);
        textureDrawable.setAntiAlias(true);
        textureDrawable.setDither(true);
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Tile management

    class PageTile {

        /**
         * The page shown on this tile, or null when the tile is unassigned; isReady needs both
         * this and a surface.
         */
        PageView2 page;
        TileBitmap surface;
        /**
         * Set whenever the tile's page or bitmap changes; renderTile then redraws the whole page
         * and clears the flag only after a successful draw.
         */
        boolean dirty;

        PageTile(int width, int height) {
            resize(width, height);
        }

        public boolean isReady() {
            return page != null && surface != null;
        }

        /**
         * Frees the bitmap and detaches the tile; isReady is false afterward until resize gives it
         * a new surface.
         */
        public void release() {
            page = null;
            if (surface != null) {
                // The bitmap is recycled inside the surface lock, so code synchronized on the same
                // surface never sees it half torn down.
                synchronized (surface) {
                    if (surface.bitmap != null) {
                        surface.bitmap.recycle();
                        surface.bitmap = null;
                    }
                }
            }
            surface = null;
        }

        /**
         * Makes the surface match the given size. Nonpositive sizes leave the bitmap untouched,
         * but the tile is still detached and marked dirty, so updatePages must reassign it.
         */
        public void resize(int width, int height) {
            if (surface == null) {
                surface = new TileBitmap();
            }
            synchronized (surface) {
                if (width > 0 && height > 0) {
                    // The scale is fixed at 1, so both matrices are identity and bitmap pixels map
                    // one to one to layout pixels.
                    surface.scaleMatrix.setScale(1.0f, 1.0f);
                    surface.scaleMatrix.invert(surface.inverseScaleMatrix);
                    // The bitmap is reallocated only when the size actually changes; a same-size
                    // call keeps the old pixels but still marks the tile dirty.
                    if (width != surface.width || height != surface.height) {
                        if (surface.bitmap != null) {
                            surface.bitmap.recycle();
                            surface.bitmap = null;
                        }
                        // With a scale of 1.0 this rounds to the same value; for example, width
                        // 1080 gives a 1080-pixel bitmap.
                        int bw = (int) (width / 1.0f + 0.5f);
                        int bh = (int) (height / 1.0f + 0.5f);

                        // RGB_565 has no alpha channel, so every tile is opaque.
                        surface.bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.RGB_565);
                        if (surface.bitmap != null) {
                            surface.width = width;
                            surface.height = height;
                            // Prefilled so a fresh tile shows a pale paper color before its first
                            // render.
                            surface.bitmap.eraseColor(Color.rgb(255, 255, 192));
                        }
                    }
                }
            }

            page = null;
            dirty = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Drawing

    private void drawStrokesIntoTile(PageTile tile, PageLayout layout, PURectF dirtyRect) {
        // draw unfinished strokes
        TouchContact[] strokes = pageView.multiTouchHandler.getStrokes();
        if (strokes == null || strokes.length == 0) {
            return;
        }
        Path path = null;

        for (TouchContact stroke : strokes) {
            if (stroke.view == tile.page && stroke.isActive()) {
                if (path == null) {
                    path = new Path();
                }
                stroke.appendToPath(path, dirtyRect, null, null);
            }
        }
        if (path == null || path.isEmpty()) {
            return;
        }

        TileBitmap surface = tile.surface;

        Canvas c = null;
        if (surface.bitmap != null) {
            c = new Canvas(surface.bitmap);
            c.setMatrix(surface.inverseScaleMatrix);
        }

        if (c == null) {
            return;
        }

        Matrix m = new Matrix(layout.pageMatrix);

        Rect r = layout.contentRect;
        // Tile bitmaps hold only the content rect, so page coordinates are shifted by its top-left
        // corner; for example, with contentRect left 40 and top 60, page point (40, 60) lands on
        // bitmap (0, 0).
        m.postTranslate(-r.left, -r.top);
        c.concat(m);

        // Color and width come from the first contact's pen
        IntPoint u = strokes[0].pageCoord;
        strokePaint.setColor(u.col);
        strokePaint.setStrokeWidth(pageView.getPenWidth(u) * zoomScale);

        c.drawPath(path, strokePaint);
    }

    /**
     * Draws every stroke in group over the page. m is applied first, in page coordinates, then the
     * page matrix, then the x/y offset. Layers are walked from last to first. Always returns true.
     */
    private boolean drawLayers(Canvas c, PageLayout p, LayerCollection group, Matrix m, int x, int y) {

        Matrix pageMatrix = new Matrix(p.pageMatrix);
        pageMatrix.preConcat(m);
        pageMatrix.postTranslate(x, y);

        c.save();
        c.concat(pageMatrix);

        List<PageNode> layers = group.layers;

        for (int i = layers.size() - 1; i >= 0; i--) {

            PageNode layer = layers.get(i);

            for (InkElement item : layer.getChildren()) {

                if (item.isStroke()) {
                    Stroke stroke = (Stroke) item;
                    Path path = stroke.getPath();
                    if (path == null || path.isEmpty()) {
                        continue;
                    }

                    // The value returned by getPointCount is used as the fill color; zero skips
                    // the fill.
                    int color = stroke.getPointCount();
                    if (color != 0) {
                        fillPaint.setColor(color);
                        c.drawPath(path, fillPaint);
                    }

                    // A nonzero getSegmentCount value is drawn as a two-pass outline. The first
                    // pass is a halo at double width, in the same color with its RGB bits inverted
                    // and alpha kept; the stroke is then drawn on top at normal width. For
                    // example, 0xff000000 gives a 0xffffffff halo.
                    color = stroke.getSegmentCount();
                    if (color != 0) {
                        strokePaint.setColor(0x00ffffff ^ color);
                        strokePaint.setStrokeWidth(stroke.getWidth() * zoomScale * 2);
                        c.drawPath(path, strokePaint);
                        strokePaint.setColor(color);
                        strokePaint.setStrokeWidth(stroke.getWidth() * zoomScale);
                        c.drawPath(path, strokePaint);
                    }
                }
            }
        }

        c.restore();

        return true;
    }

    /**
     * Result of buildStrokePath: the combined live-stroke path in view coordinates, and the
     * segment metadata captured from the first contact that supplied it.
     */
    public static class DrawResult {
        public Path path;
        public StrokeBuilder.StrokeSegment meta;

        public DrawResult(Path path, long strokeId, StrokeBuilder.StrokeSegment meta) {
            this.path = path;
            this.meta = meta;
        }
    }

    /**
     * Collects every active touch contact on every ready tile into one path in view coordinates,
     * for drawing outside the tiles. For each tile the transform is pageMatrix, then the tile's
     * accumulated scroll and gap offset, then the view matrix. On return, rect holds the union of
     * the mapped dirty areas, and paint holds the stroke paint set for the last tile that had
     * stroke content.
     */
    public DrawResult buildStrokePath(RectF rect, Paint paint) {

        PageLayout p = pageView.pageGeometry;

        Point point = scrollOffset;
        int x = point.x;
        int y = point.y;
        boolean gestureActive = pageView.isGestureActive();
        StrokeBuilder.StrokeSegment meta = new StrokeBuilder.StrokeSegment();
        Path allPath = new Path();
        RectF allDirtyRect = new PURectF();
        Path path = new Path();
        PURectF dirtyRect = new PURectF();
        long strokeId = 0;

        for (PageTile tile : tiles) {

            if (!tile.isReady()) {
                continue;
            }

            TouchContact[] contacts = pageView.multiTouchHandler.getStrokes();
            if (contacts == null || contacts.length == 0) {
                continue;
            }
            path.reset();
            dirtyRect.setEmpty();
            boolean metaWasEmpty = meta.isEmpty();

            for (TouchContact stroke : contacts) {
                if (stroke.view == tile.page && stroke.isActive()) {
                    strokeId = stroke.id;
                    // meta is passed to appendToPath only while it is still empty, so it keeps the
                    // first contact's segment and later contacts leave it alone.
                    stroke.appendToPath(path, null, dirtyRect, meta.isEmpty() ? meta : null);
                }
            }
            if (!path.isEmpty()) {
                Matrix m = new Matrix(p.pageMatrix);
                m.postTranslate(x, y);
                m.postConcat(pageView.viewMatrix);
                path.transform(m);
                // The dirty area is clipped to the document bounds before mapping; if it lies
                // fully outside, it is emptied.
                if (dirtyRect.intersect(0, 0, p.docSize.x, p.docSize.y)) {
                    m.mapRect(dirtyRect);
                } else {
                    dirtyRect.setEmpty();
                }
                // Points are mapped only when this tile is the one that filled meta, so points
                // from an earlier tile are not transformed twice.
                if (metaWasEmpty && !meta.isEmpty()) {
                    m.mapPoints(meta.points);
                }

                // Color and width come from the first contact's pen
                IntPoint u = contacts[0].pageCoord;
                strokePaint.setColor(u.col);
                // mapRadius converts the page-space width to view pixels under the same matrix as
                // the path.
                strokePaint.setStrokeWidth(m.mapRadius(pageView.getPenWidth(u) * zoomScale));
                paint.set(strokePaint);

                allPath.addPath(path);
                if (allDirtyRect.isEmpty()) {
                    allDirtyRect.set(dirtyRect);
                } else {
                    allDirtyRect.union(dirtyRect);
                }
            }

            // Each following page is offset by one more gap, the same stepping that drawPages
            // uses.
            x += pageGap.x;
            y += pageGap.y;
        }

        rect.set(allDirtyRect);
        return new DrawResult(allPath, strokeId, meta);
    }

    /**
     * Zero margins, so dirty areas are transformed without padding.
     */
    float[] margins = {0, 0, 0, 0};

    /**
     * Reused by renderTile: it holds the page-space dirty area of the last redraw, which then
     * limits the live strokes drawn into the tile.
     */
    private PURectF dirtyRect = new PURectF();

    /**
     * Draws the whole frame. It clears to gray under the view matrix, refreshes the tile
     * assignment, then renders and draws each ready tile, placing tile i at scrollOffset plus i
     * times pageGap. In-progress strokes are left out of the tiles while a gesture is active or
     * the live overlay is on.
     */
    protected synchronized void drawPages(Canvas c) {
        c.concat(pageView.viewMatrix);

        c.drawARGB(255, 192, 192, 192);

        if (pageView == null || !pageView.isInitialized()) {
            return;
        }

        updatePages();

        Point point = scrollOffset;
        int x = point.x;
        int y = point.y;

        Rect r1 = new Rect();
        boolean gestureActive = pageView.isGestureActive();
        boolean hasLiveStrokes = gestureActive || (liveStrokesEnabled && liveStrokesOverlay != null);

        for (PageTile tile : tiles) {
            if (!tile.isReady()) {
                continue;
            }

            renderTile(tile, hasLiveStrokes);
            PageLayout p = pageView.pageGeometry;

            r1.set(p.notebookRect);
            // X follows the offset directly while Y is negated, because the bitmap's vertical
            // position is measured up from the viewport bottom in the call below.
            r1.offset(x, -y);

            TileBitmap s = tile.surface;
            if (s.bitmap != null) {
                c.save();
                c.concat(s.scaleMatrix);
                // Top edge = viewportHeight − r1.top − height. With viewportHeight 1000,
                // notebookRect top 100 and height 800, y = 0 puts the bitmap at 100; y = 200 makes
                // r1.top −100 and moves the bitmap down to 300.
                c.drawBitmap(s.bitmap, r1.left, p.viewportHeight - r1.top - r1.height(), bitmapPaint);
                c.restore();
            }

            // Draw the selection over the viewed page
            if (pageView.getViewedPage() == tile.page) {
                SelectionController sc = pageView.selectionController;
                if (sc != null && sc.hasShape()) {
                    LayerCollection group = sc.getStrokeGroup();
                    // Fills tileMatrix with the selection's current transform, which drawLayers
                    // applies before the page matrix.
                    sc.getTransform(tileMatrix);

                    c.save();
                    Rect r2 = new Rect(p.contentRect);
                    r2.offset(0, y);
                    // The clip is the content rect shifted by this page's y, so the selection
                    // cannot spill onto neighboring pages.
                    c.clipRect(r2);
                    drawLayers(c, p, group, tileMatrix, x, y);
                    c.restore();
                }
            }

            // 每页底部向上偏移额外间隔
            x += pageGap.x;
            y += pageGap.y;
        }
    }

    /**
     * Reassigns tiles to the visible pages. A tile that already shows a page keeps it, so its
     * bitmap is reused without a redraw. New pages take tiles from the end of the pool and are
     * marked dirty, and leftover tiles are detached and marked dirty. Returns early when the
     * visible set equals the previous one element by element.
     */
    private void updatePages() {

        pageView.getVisiblePages(pendingPages, scrollOffset, pageGap);
        if (pendingPages.equals(currentPages)) {
            return;
        }

        List<PageView2> t = currentPages;
        currentPages = pendingPages;
        pendingPages = t;

        // Pages beyond the pool size are dropped, so each remaining page can get a tile.
        while (currentPages.size() > tiles.size()) {
            currentPages.remove(currentPages.size() - 1);
        }

        // spareTiles now collects the tiles in visible-page order, followed by the detached ones.
        spareTiles.clear();

        for (PageView2 page : currentPages) {
            PageTile tile = null;
            for (PageTile t2 : tiles) {
                if (page == t2.page) {
                    tile = t2;
                    break;
                }
            }

            if (tile != null) {
                tiles.remove(tile);
                spareTiles.add(tile);
                continue;
            }
            int index = tiles.size() - 1;
            tile = tiles.remove(index);
            tile.page = page;
            tile.dirty = true;
            spareTiles.add(tile);
        }
        for (PageTile t2 : tiles) {
            t2.page = null;
            t2.dirty = true;
            spareTiles.add(t2);
        }
        // The lists swap roles; the old list is emptied so it can serve as the next call's scratch
        // list.
        List<PageTile> oldTiles = tiles;
        tiles = spareTiles;
        spareTiles = oldTiles;
        oldTiles.clear();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////

    public boolean isMultiTouchActive() {
        return pageView != null && pageView.multiTouchHandler.hasActiveStroke();
    }

    /**
     * Lays out the page for a w × h surface and resizes the tile pool to the number of visible
     * pages, at least one. Resized and new tiles are detached and dirty, and currentPages is
     * cleared, so the next drawPages reassigns and redraws them all. Any failure is reported
     * through the host rather than thrown.
     */
    public synchronized void onSurfaceChanged(int w, int h) {
        try {
            if (pageView == null) {
                return;
            }

            // When trySaveSnapshot returns true, the pool and the pending lists are emptied, so
            // every tile below is created fresh.
            if (pageView.notebookManager.trySaveSnapshot(w, h)) {
                tiles.clear();
                pendingPages.clear();
                spareTiles.clear();
                pendingLayers.clear();
            }

            PointF s = pageView.getPageSize();
            pageView.relayoutPage(w, h);
            PageLayout p = pageView.pageGeometry;
            // The previous rotation flag is passed in, and the new one is kept for the next call.
            p.layoutPage(s.x, s.y, w, h, layoutChanged);
            layoutChanged = p.rotated;

            // The refresh is queued on the view, so it runs later rather than inside this call.
            view.post(new Runnable() {
                @Override
                public void run() {
                    pageView.refreshAfterLayout(view);
                }
            });

            zoomScale = 1.0f;

            int tileCount = pageView.pageLayout.getVisiblePageCount();
            if (tileCount <= 0) {
                tileCount = 1;
            }

            currentPages.clear();
            if (tileCount >= tiles.size()) {
                for (PageTile t : tiles) {
                    // Width and height are passed in that order to resize and the constructor.
                    t.resize(p.layoutWidth, p.layoutHeight);
                }
                for (int i = tiles.size(); i < tileCount; i++) {
                    tiles.add(new PageTile(p.layoutWidth, p.layoutHeight));
                }
            } else {
                // Surplus tiles are taken from the front of the pool, and their bitmaps are freed.
                while (tiles.size() > tileCount) {
                    PageTile t = tiles.remove(0);
                    t.release();
                }
                for (PageTile t : tiles) {
                    t.resize(p.layoutWidth, p.layoutHeight);
                }
            }
        } catch (Throwable e) {
            pageView.host.reportError(new ErrorReport("PageCanvasRenderer:onSurfaceChanged failed", true, e));
        }
    }

    /**
     * Frees every tile bitmap and empties all lists; onSurfaceChanged must run again before any
     * tile can be drawn.
     */
    public synchronized void clearTiles() {
        for (PageTile t : tiles) {
            t.release();
        }
        tiles.clear();
        currentPages.clear();
        pendingPages.clear();
        spareTiles.clear();
        pendingLayers.clear();
    }

    /**
     * Brings one tile's bitmap up to date. A dirty tile is redrawn in full; otherwise only the
     * page's pending dirty area is repainted, using the layers handed back by takeDirtyRect. With
     * neither, only the in-progress strokes are drawn, and only when hasLiveStrokes is false.
     * Returns false when the tile is unassigned or has no bitmap.
     */
    public boolean renderTile(PageTile tile, boolean hasLiveStrokes) {

        if (!tile.isReady()) {
            return false;
        }

        PageLayout p = pageView.pageGeometry;

        boolean onSurfaceChanged = tile.dirty;

        if (!onSurfaceChanged && (tile.page == null || tile.page.dirtyRect == null)) {
            // page content unchanged: only the unfinished strokes are drawn
            if (!hasLiveStrokes) {
                if (tile.surface.bitmap == null) {
                    return false;
                }
                drawStrokesIntoTile(tile, p, null);
            }
            return true;
        }

        if (tile.surface.bitmap == null) {
            // something went wrong: bitmap cannot be reallocated
            return false;
        }

        RectF r = dirtyRect;
        boolean updated = false;
        Matrix m = null;
        PURectF pageDirtyRect = null;

        synchronized (this) {
            if (tile.isReady()) {

                // Taken under the renderer lock, so the page's dirty area and pendingLayers are
                // read, drawn and cleared together.
                pageDirtyRect = tile.page.takeDirtyRect(pendingLayers);

                // a dirty tile always needs the whole page rerendered
                if (onSurfaceChanged || pageDirtyRect != null) {
                    // An empty dirty area is treated as none, so a dirty tile with an empty rect
                    // gets a full, unclipped redraw.
                    if (pageDirtyRect != null && pageDirtyRect.isEmpty()) {
                        pageDirtyRect = null;
                    }

                    TileBitmap s = tile.surface;
                    Canvas c = null;
                    if (s.bitmap != null) {
                        c = new Canvas(s.bitmap);
                        c.setMatrix(s.inverseScaleMatrix);
                    }

                    if (c != null) {

                        long ts = System.nanoTime();

                        Rect clip = c.getClipBounds();

                        m = new Matrix(p.pageMatrix);

                        Rect r2 = p.contentRect;
                        m.postTranslate(-r2.left, -r2.top);

                        Rect dirty;
                        if (pageDirtyRect != null) {
                            // r keeps the page-space area before transform turns pageDirtyRect
                            // into bitmap space; it later limits the live strokes drawn at the
                            // end.
                            r.set(pageDirtyRect);
                            dirty = new Rect();
                            pageDirtyRect.transform(m, margins);
                            pageDirtyRect.round(dirty);
                            // Clamping to the canvas bounds keeps the clip inside the bitmap.
                            dirty.intersect(clip);
                            c.clipRect(dirty);
                        } else {
                            r.setEmpty();
                            dirty = null;
                        }
                        ts = System.nanoTime();

                        // Only the clipped area, or the whole bitmap when there is no dirty area,
                        // is repainted with the background before the strokes go over it.
                        c.drawColor(0xfff3ece2);

                        c.concat(m);
                        ts = System.nanoTime();

                        for (PageNode layer : pendingLayers) {
                            for (InkElement item : layer.getChildren()) {

                                if (item == null) {
                                    Logger2.warn(String.format("=========== renderPageSurface: item==null"));
                                    continue;
                                }

                                if (item.isStroke()) {
                                    Stroke stroke = (Stroke) item;
                                    Path path = stroke.getPath();
                                    if (path == null || path.isEmpty()) {
                                        continue;
                                    }

                                    // Same color encoding as drawLayers, but drawn in a single
                                    // pass with no halo.
                                    int color = stroke.getPointCount();
                                    if (color != 0) {
                                        fillPaint.setColor(color);
                                        c.drawPath(path, fillPaint);
                                    }

                                    color = stroke.getSegmentCount();

                                    if (color != 0) {
                                        strokePaint.setColor(color);
                                        strokePaint.setStrokeWidth(stroke.getWidth() * zoomScale);
                                        c.drawPath(path, strokePaint);
                                    }
                                }
                            }
                        }

                        ts = System.nanoTime();
                        // Cleared so the next tile does not replay these layers.
                        pendingLayers.clear();

                        updated = true;
                    }
                }
            }
        }

        // The flag is cleared only after an actual draw, so a tile that was not drawn stays dirty
        // and is retried on the next frame.
        if (updated) {
            tile.dirty = false;
        }

        // Unlike the early-return branch, this draws the in-progress strokes whatever
        // hasLiveStrokes is, over the area just repainted.
        drawStrokesIntoTile(tile, p, dirtyRect);

        return true;
    }

    /**
     * Requests a repaint of rect in view coordinates, or of everything when rect is null. With the
     * live overlay on, the overlay gets the request, and a null rect also invalidates the whole
     * view. Otherwise the view is invalidated with rect widened by half a pixel before truncation;
     * for example, left 10.3 becomes 9 and right 20.6 becomes 21.
     */
    void invalidateRegion(RectF rect) {
        boolean useOverlay = liveStrokesEnabled && liveStrokesOverlay != null;
        if (useOverlay) {
            if (rect == null) {
                liveStrokesOverlay.invalidateRegion(rect);
                view.postInvalidate();
            } else {
                liveStrokesOverlay.invalidateRegion(rect);
            }
        } else {
            if (rect == null) {
                view.postInvalidate();
            } else {
                view.postInvalidate((int) (rect.left - 0.5f), (int) (rect.top - 0.5f), (int) (rect.right + 0.5f), (int) (rect.bottom + 0.5f));
            }
        }
    }

    public void setLiveStrokesOverlay(LiveStrokesOverlayView overlay) {
        liveStrokesOverlay = overlay;
    }

    /**
     * Returns the opposite of the current setting but does not change liveStrokesEnabled here.
     * With an overlay attached, it resets the touch state, repaints everything and posts a
     * RefreshTask carrying the new value one second later. Without an overlay, nothing changes.
     */
    public boolean toggleLiveStrokes() {
        boolean newEnabled = !liveStrokesEnabled;
        if (liveStrokesOverlay != null && liveStrokesEnabled != newEnabled) {
            pageView.resetTouchState();
            invalidateRegion(null);
            liveStrokesOverlay.postDelayed(new RefreshTask(this, newEnabled), 1000);
        }
        return newEnabled;
    }
}
