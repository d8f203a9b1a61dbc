/*
 * Hosts the page's OpenGL ES 2.0 drawing on an 8-bit RGBA translucent surface, and setController
 * picks a scrolling or single-page renderer from the controller and switches to render-on-demand.
 * Layout and touch events are forwarded to the PageController, so setController has to run before
 * the first layout or touch. The rotation setters only log and never reach the base view, and
 * configuration changes clear any running animation.
 */
package com.evernote.eninkcontrol.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageController;

import logging.Logger2;

/**
 * GL surface view that renders page contents through its renderer.
 */
public class PageGLSurfaceView extends GLSurfaceView implements ink.pagerender.PageRenderer
{
    /** Backend to use for data. */
    private PageController controller;
    /** Actual renderer. */
    private Renderer renderer;

    public PageGLSurfaceView(Context context)
    {
        super(context);

        configureEglContext();
    }

    /**
     * Configures the EGL context and the surface format.
     */
    private void configureEglContext()
    {
        setEGLContextClientVersion(2);                          // request OpenGL ESv2.0
        // Eight bits for each colour channel and alpha, with zero depth and stencil bits; the
        // second setFormat call below replaces the first, leaving the surface translucent.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);  // 32-bit RGBA mode
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);         // translucent surface
    }

    public PageGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        configureEglContext();
    }

    @Override
    public void setRect(PURectF rect)
    {
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only on request, so a rectangle change just
        // schedules one; the rectangle itself is not kept here.
        requestRender();
    }

    protected void onAnimationStart()
    {
        Logger2.log("============= onAnimationStart(): ");
        super.onAnimationStart();
    }

    protected void onConfigurationChanged(Configuration newConfig)
    {
        Logger2.log("============= onConfigurationChanged(): before");
        super.onConfigurationChanged(newConfig);
        Logger2.log("============= onConfigurationChanged(): after");
        clearAnimation();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        Logger2.log(String.format("============= onLayout(): entrance {%d,%d,%d,%d}", left, top, right, bottom));
        super.onLayout(changed, left, top, right, bottom);
        controller.refreshAfterLayout(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return controller.proceedTouchEvent(this, event);
    }

    @Override
    public void setController(PageController controller)
    {
        this.controller = controller;
        // GLSurfaceView accepts a renderer only once, so this can run a single time per view;
        // setRenderMode has to come after setRenderer.
        if (controller.isScrollable())
            renderer = new ScrollingPageRenderer(getContext(), controller, this);
        else
            renderer = new PageRenderer(getContext(), controller, this);
        setRenderer(renderer);

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        clearAnimation();
    }

    public void setRotation(float rotation)
    {
        // Not passed to the base class, so rotation set on this view has no effect.
        Logger2.log("============= setRotation(): ");
    }

    public void setRotationX(float rotationX)
    {
        Logger2.log("============= setRotationX(): ");
    }

    public void setRotationY(float rotationY)
    {
        Logger2.log("============= setRotationY(): ");
    }

    public void startAnimation(Animation animation)
    {
        Logger2.log("============= setAnimation(): ");
        super.startAnimation(animation);
    }
}
