/*
 * Draws pages on the GL thread by rendering each page into one of two offscreen textures and
 * copying the front one to the screen. onSurfaceCreated builds the GL helpers, onSurfaceChanged
 * lays out the page and sets up the three projections, and onDrawFrame then redraws the dirty area
 * of the current page, adds live strokes, draws selected strokes on top and finally the toolbar.
 * When the page name changes, the new page goes into the back texture and a timed cross-fade with
 * a sliding shadow runs before the two textures swap roles. Page drawing reads the collector's
 * page while holding its lock.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.LayerCollection;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PageNode;
import com.evernote.eninkcontrol.pageview.InkStrokeCollector;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageView2;
import com.evernote.eninkcontrol.pageview.SelectionController;

import graphics.ColorUtils;

import app.drawing.PathRenderer;
import app.drawing.RenderCallback;
import app.drawing.TextureQuad;

import ink.pagerender.PageLayout;

import backend.PageBackend;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for page backgrounds and strokes with OpenGL.
 */
class PageRenderer implements GLSurfaceView.Renderer
{
    /**
     * Offscreen targets: the front one holds the page shown, the back one receives a newly entered
     * page during a transition, and they swap when the transition ends.
     */
    RenderToTexture frontTexture;
    RenderToTexture backTexture;
    TexturedQuad backgroundRenderer;
    ShadowQuad gridRenderer;
    TextureQuad toolbarRenderer;
    PathRenderer tileBufferA;
    PathRenderer tileBufferB;
    PageImageRenderer imageRenderer;
    RenderCallback textureRenderer;
    boolean rotated = false;            // false no page rotation
    boolean animating = false;
    int animationDuration = 400;        // duration of animation, in milliseconds
    long animationStartTime;            // System.nanoTime() at the start of animation
    boolean fadeIn = true;              // true if the new page has a higher revision than the last one
    /** Frames drawn during the current transition */
    private int animationFrames;
    /** Projection for drawing the selection strokes **/
    private float[] viewMatrix = new float[16];
    /** Projection for drawing the page background and strokes **/
    private float[] projectionMatrix = new float[16];
    /** Projection for drawing the textures to the screen **/
    private float[] modelMatrix = new float[16];
    /**
     * Handed to takeDirtyRect in drawPage; drawPage draws every node in it and clears it before
     * returning true.
     */
    ArrayList<PageNode> pendingStrokes = new ArrayList<PageNode>();
    /** The renderer's parent controller. */
    private PageBackend controller;
    /** Surface view to render to */
    private PageGLSurfaceView surfaceView;
    /** Reference to a usable Context object. */
    private Context context;

    float[] clearColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    /** Internal scratch buffers */
    Rect scratchRect = new Rect();
    Matrix scratchMatrix = new Matrix();
    float[] matrixValues = new float[9];

    /**
     * Passed to getVisiblePages each frame and reset to (0, 0) when no page is visible.
     */
    Point scrollOffset = new Point();

    List<PageView2> visiblePages = new ArrayList<PageView2>();
    /** key of previous page drawn */
    private String lastPageKey;
    /**
     * Revision of the page named by lastPageKey; a larger revision on the next page sets fadeIn.
     */
    private int lastPageRevision;

    public PageRenderer(Context ctx, PageBackend notebookController, PageGLSurfaceView surface)
    {
        surfaceView = surface;
        context = ctx;
        controller = notebookController;
    }

    /**
     * Draws the pending strokes of a page.
     *
     * @param view     page whose strokes are taken
     * @param layout   current page layout to use
     * @param m        projection for the strokes
     * @param draw_bg  draw the page background first
     * @param useDirty draw only the dirty area of the page
     * @param clip     clip rectangle for the strokes
     * @return false if only the dirty area was asked for and there is none
     */
    private boolean drawPage(PageView2 view, PageLayout layout, float[] m, boolean draw_bg, boolean useDirty, Rect clip)
    {
        // takeDirtyRect is called in both modes; only in dirty mode does its rectangle limit
        // drawing, and a null rectangle there means nothing to draw.
        PURectF scissor = view.takeDirtyRect(pendingStrokes);
        if (useDirty) {
            if (scissor == null)
                return false;    // nothing to draw
        } else
            scissor = null;

        PURectF refreshTransform;
        if (scissor != null && !scissor.isEmpty()) {
            // re-project the refresh area to backbuffer pixels
            if (scissor.transform(layout.scaleMatrix, clearColor)) {
                scissor.outset();

                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                scissor.roundOut(scratchRect);
                // GL scissor coordinates start at the bottom-left, so the bottom edge is
                // subtracted from layout.layoutWidth to flip the rectangle vertically.
                GLES20.glScissor(scratchRect.left, layout.layoutWidth - scratchRect.bottom, scratchRect.width(), scratchRect.height());

                refreshTransform = scissor;
            } else {
                // transform failed: redraw whole backbuffer
                refreshTransform = null;
            }
        } else
            refreshTransform = null;

        System.nanoTime();
        GLES20.glClearColor(0.0f, 0, 0, 1.0f);
        // glClear honours the scissor test, so in dirty mode only the scissored area is cleared
        // before the background and strokes are drawn over it.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // page background
        if (draw_bg) {
            backgroundRenderer.draw(projectionMatrix);
        }

        // page strokes & assets
        for (PageNode div : pendingStrokes) {
            div.getChildren();
            drawStrokes(div.getChildren(), m, layout.pixelSize, clip, false);
        }

        pendingStrokes.clear();

        if (refreshTransform != null)
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        return true;
    }

    void drawStrokes(List<? extends InkElement> strokes, float[] modelView, float pixelSize, Rect clip, boolean selected)
    {
        if (strokes == null || strokes.isEmpty()) {
            return;
        }
        Iterator<? extends InkElement> iterator = strokes.iterator();
        // A non-null return from drawStrokeIterator lets the loop go on with the next element of
        // the iterator; a null return or an exhausted iterator ends it.
        boolean doIterate = iterator.hasNext();
        InkElement current = doIterate ? iterator.next() : null;
        while (current != null) {
            current = tileBufferB.drawStrokeIterator(iterator, current, modelView, pixelSize, clip, selected);
            if (current != null)
                current = iterator.hasNext() ? iterator.next() : null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        if (controller == null)
            return;

        PageLayout layout = ((PageController) controller).getPageGeometry();
        // The notebook rectangle moved by the scroll offset is where the front texture is placed
        // on screen, while clip keeps the same size at the origin for stroke drawing.
        Rect orig = new Rect(layout.notebookRect);
        Rect clip = new Rect(0, 0, orig.width(), orig.height());

        // find the visible pages and the scroll offset
        ((PageController) controller).getVisiblePages(visiblePages, scrollOffset, null);
        if (visiblePages.isEmpty()) {
            scrollOffset.x = 0;
            scrollOffset.y = 0;
        }

        orig.offset(scrollOffset.x, -scrollOffset.y);
        GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (animating) {
            // Elapsed milliseconds over the 400 ms duration; for example 200 ms gives t = 0.5,
            // which squaring below turns into 0.25, so the transition starts slowly and speeds up.
            long animationTime = (System.nanoTime() - animationStartTime) / 1000000;
            float t = (float) animationTime / animationDuration;

            if (t < 1) {
                surfaceView.requestRender();        // animation is going on, request new frame
            } else {
                // animation is done: swap the textures
                RenderToTexture tmp = backTexture;
                backTexture = frontTexture;
                frontTexture = tmp;
                animating = false;
            }

            if (animating) {
                t *= t;
                boolean fadeOut = fadeIn;
                GLES20.glViewport(orig.left, orig.top, orig.width(), orig.height());
                // The shadow strip moves from right to left when the new page has a higher
                // revision and from left to right otherwise; its x scale yt - xt is always 0.15,
                // and at t = 0.25 in the first case it starts at 0.75 of the grid width.
                float xt = fadeOut ? 1 - t : t;
                float yt = 0.15f + xt;

                // In the higher-revision case the old page in the front texture fades from opaque
                // to clear over the new page; otherwise the new page fades in over the old one.
                if (fadeOut) {
                    backTexture.drawContent(orig, modelMatrix);
                    frontTexture.drawWithAlpha(modelMatrix, 1 - t);
                } else {
                    frontTexture.drawContent(orig, modelMatrix);
                    backTexture.drawWithAlpha(modelMatrix, t);
                }

                float[] xform = new float[16];
                float[] mx = new float[16];
                android.opengl.Matrix.setIdentityM(xform, 0);
                android.opengl.Matrix.translateM(xform, 0, gridRenderer.width * xt, 0, 0);
                android.opengl.Matrix.scaleM(xform, 0, yt - xt, 1.0f, 1.0f);

                android.opengl.Matrix.multiplyMM(mx, 0, modelMatrix, 0, xform, 0);
                gridRenderer.draw(orig, mx);

                animationFrames += 1;

                toolbarRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);

                return;
            }
        }

        System.nanoTime();

        RenderToTexture base;
        InkStrokeCollector.PageSnapshot liveStrokes;
        SelectionController selector;
        InkStrokeCollector scroller = ((PageController) controller).inkScroller;
        // The collector's page and live strokes are read under its lock, which holds off other
        // code synchronizing on the collector for this whole pass.
        synchronized (scroller) {
            PageView2 drawingPage = scroller.page;
            if (drawingPage == null)
                return;

            boolean samePage = drawingPage.page.getName().equals(lastPageKey);
            // After the surface is created or resized lastPageKey is null, so the first page goes
            // straight into the front texture without a transition.
            if (lastPageKey != null && !samePage) {
                // a new page: render it into the back texture and animate the change
                base = backTexture;
                fadeIn = scroller.page.page.getRevision() > lastPageRevision;
                animating = true;
                animationStartTime = System.nanoTime();
                animationFrames = 0;
            } else {
                base = frontTexture;
            }

            if (!base.bindAndCheck())
                return;

            boolean update;
            if (!samePage) {
                imageRenderer.setCacheKey(((PageController) controller).currentPage, scroller.page.page.getName());
                // A full redraw with background; only when it reports success are the key and
                // revision remembered and the collector's sent strokes trimmed.
                if (drawPage(scroller.page, layout, projectionMatrix, true, false, clip)) {
                    lastPageKey = scroller.page.page.getName();
                    lastPageRevision = scroller.page.page.getRevision();
                    scroller.trimSent();
                }
                update = true;
            } else {
                update = false;
            }

            liveStrokes = scroller.takeSnapshot(null);
            if (liveStrokes != null)
                update = true;

            selector = ((PageController) controller).selectionController;
            // A second, dirty-area pass runs after a page change or when no live strokes were
            // taken; it draws nothing if there is no dirty rectangle.
            if (!samePage || !update)
                drawPage(scroller.page, layout, projectionMatrix, true, true, clip);
        }

        if (liveStrokes != null) {
            Logger2.log("============= renderLiveStrokes: ");
            // Live strokes go into the still-bound texture after the lock is released, using the
            // snapshot taken under it.
            tileBufferA.drawLiveStrokes(liveStrokes, projectionMatrix, layout.pixelSize, clip);
        }

        // make changes visible in front buffer
        base.unbind();
        frontTexture.drawContent(orig, modelMatrix);

        // When a transition has just begun, the old front texture is shown and the clock restarts
        // so timing counts from after the new page was rendered; the next frame runs the fade.
        if (animating) {
            animationStartTime = System.nanoTime();
            toolbarRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);
            surfaceView.requestRender();
            return;
        }

        // draw the selected strokes on top
        if (selector.isEditable() || selector.isAdjusting()) {
            LayerCollection layers = selector.getStrokeGroup();
            selector.getTransform(scratchMatrix);
            scratchMatrix.mapRadius(1);

            float[] xform = ColorUtils.toGlMatrix(scratchMatrix, matrixValues);
            float[] modelView = new float[16];

            android.opengl.Matrix.multiplyMM(modelView, 0, viewMatrix, 0, xform, 0);
            List<PageNode> list = layers.layers;
            for (int z = list.size() - 1; z >= 0; --z) {
                PageNode div = list.get(z);
                div.getChildren();
                drawStrokes(div.getChildren(), modelView, layout.pixelSize, orig, true);
            }
        }

        toolbarRenderer.draw(layout, scrollOffset.x, -scrollOffset.y);

    }

    /**
     * Lays out the page for the new surface size and sets up the projections.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Logger2.log("==========onSurfaceChanged=======");
        if (controller == null)
            return;
        // The editable flag only requests rotation; layoutPage decides, and its result is read
        // back into rotated.
        PointF size = ((PageController) controller).getPageSize();
        rotated = ((PageController) controller).isPageEditable();
        PageLayout layout = ((PageController) controller).getPageGeometry();
        layout.layoutPage(size.x, size.y, width, height, rotated);
        rotated = layout.rotated;
        // post runs the layout refresh on the view's UI thread instead of this GL thread.
        surfaceView.post(new Runnable() {
            @Override
            public void run()
            {
                ((PageController) controller).refreshAfterLayout(surfaceView);
            }
        });
        textureRenderer.resize(layout.layoutHeight, layout.layoutWidth);

        frontTexture.setupTarget(layout.layoutHeight, layout.layoutWidth);
        backTexture.setupTarget(layout.layoutHeight, layout.layoutWidth);

        backgroundRenderer.setup(context, (int) size.x, (int) size.y, layout.linedTextureId);
        gridRenderer.setSize(layout.layoutHeight, layout.layoutWidth);

        toolbarRenderer.prepare(context, layout);

        int wd = layout.layoutHeight;
        int ht = layout.layoutWidth;

        // projectionMatrix maps page coordinates 0..size.x by 0..size.y onto the whole target,
        // whatever the rotation.
        android.opengl.Matrix.orthoM(projectionMatrix, 0, 0f, size.x, 0f, size.y, -1f, 1f);
        // rotated view: the projections are turned by 90 degrees
        if (!rotated) {
            android.opengl.Matrix.orthoM(modelMatrix, 0, 0f, wd, 0f, ht, -1f, 1f);
            android.opengl.Matrix.orthoM(viewMatrix, 0, 0f, size.x, 0, size.y, -1f, 1f);
        } else {
            // For a rotated layout each matrix is an orthographic projection over swapped extents
            // times a translation by the first extent and a 90 degree turn about z, so x and y
            // trade places.
            float xform[] = new float[16];
            android.opengl.Matrix.setIdentityM(xform, 0);
            android.opengl.Matrix.translateM(xform, 0, ht, 0, 0);
            android.opengl.Matrix.rotateM(xform, 0, 90, 0.f, 0.f, 1.f);

            float[] mx = new float[16];
            android.opengl.Matrix.orthoM(mx, 0, 0f, ht, 0f, wd, -1f, 1f);
            android.opengl.Matrix.multiplyMM(modelMatrix, 0, mx, 0, xform, 0);

            android.opengl.Matrix.setIdentityM(xform, 0);
            android.opengl.Matrix.translateM(xform, 0, size.y, 0, 0);
            android.opengl.Matrix.rotateM(xform, 0, 90, 0.f, 0.f, 1.f);

            android.opengl.Matrix.orthoM(mx, 0, 0f, size.y, 0f, size.x, -1f, 1f);
            android.opengl.Matrix.multiplyMM(viewMatrix, 0, mx, 0, xform, 0);
        }

        // Forgetting the last page makes the next frame redraw it fully into the front texture at
        // the new size, with no transition.
        lastPageKey = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // GL objects are created here because a context exists only from this callback on;
        // onSurfaceChanged, which GLSurfaceView calls next, sizes them.
        tileBufferA = new PathRenderer(context);
        tileBufferB = new PathRenderer(context);
        imageRenderer = new PageImageRenderer(context, controller);

        textureRenderer = new RenderCallback(context);
        frontTexture = new RenderToTexture(context, textureRenderer);
        backTexture = new RenderToTexture(context, textureRenderer);

        backgroundRenderer = new TexturedQuad();
        gridRenderer = new ShadowQuad();
        toolbarRenderer = new TextureQuad();

        lastPageKey = null;
    }
}
