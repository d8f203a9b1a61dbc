/*
 * Hosts a page drawn by a PageCanvasRenderer inside a FrameLayout and forwards touches to the
 * PageController. setController must run first. Until then, drawing fills the view grey, touches
 * are refused and invalidation falls back to the view's own postInvalidate. When shared buffers
 * are supported or the host is read-only, a full-size LiveStrokesOverlayView is added on top and
 * linked to the renderer. In render mode 1, every draw requests the next one, so frames keep
 * coming.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;
import inkbuffer.SharedBufferConfig;
import ink.pagerender.PageRenderer;

import java.util.Objects;

public class PageCanvasRenderView extends FrameLayout implements PageRenderer {

  private int renderMode;
  private PageController controller;
  private PageCanvasRenderer renderer;
  private LiveStrokesOverlayView liveStrokesOverlay;

  @Override
  public void setRect(PURectF rect) {
    // With a renderer, the region goes to it. Without one, the view invalidates itself: the whole
    // view for null, or else the rectangle widened by half a pixel and truncated, so left 10.7
    // becomes 10 and right 20.2 becomes 20.
    if (this.renderer != null) {
      this.renderer.invalidateRegion(rect);
    } else if (rect == null) {
      this.postInvalidate();
    } else {
      this.postInvalidate((int) (rect.left - 0.5F), (int) (rect.top - 0.5F),
          (int) (rect.right + 0.5F), (int) (rect.bottom + 0.5F));
    }

  }

  void initPaint() {
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(-16777120);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(2.0F);
  }

  @Override
  public void requestRender() {
    if (this.renderer != null) {
      this.renderer.invalidateRegion(null);
    } else {
      this.postInvalidate();
    }

  }

  public boolean isStrokesVisible() {
    // Reports whatever toggleLiveStrokes returns, or false when there is no renderer.
    return this.renderer != null ? this.renderer.toggleLiveStrokes() : false;
  }

  public boolean isLiveStrokeActive() {
    // True only when an overlay exists and shared buffers are enabled.
    return this.liveStrokesOverlay != null ? SharedBufferConfig.isEnabled() : false;
  }

  @Override
  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
  }

  @Override
  public void setController(PageController controller) {
    this.controller = controller;

    this.renderer = new PageCanvasRenderer(controller, this);
    if (SharedBufferConfig.isSupported(this.getContext()) || controller.host.isReadOnly()) {
      LiveStrokesOverlayView overlayView = new LiveStrokesOverlayView(this.getContext(), this.renderer);
      // The overlay fills its parent (-1 is MATCH_PARENT) and gets a transparent background, so
      // the page stays visible underneath.
      overlayView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
      overlayView.setBackgroundColor(0);
      this.addView(overlayView);
      this.liveStrokesOverlay = overlayView;
      this.renderer.setLiveStrokesOverlay(this.liveStrokesOverlay);
    }

    // Resets the view to render mode 0, which stops the continuous redraw in onDraw.
    this.setRenderMode(0);
    this.clearAnimation();
  }


  @Override
  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouchEvent(MotionEvent event) {
    // A touch is consumed only if the controller takes it; with no controller, every touch falls
    // through.
    return this.controller != null ? this.controller.proceedTouchEvent(this, event) : false;
  }

  public PageCanvasRenderView(Context context) {
    super(context);
    this.initPaint();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.renderer != null) {
      Objects.requireNonNull(this.renderer);
    }

  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (this.renderer != null) {
      this.renderer.clearTiles();
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (this.renderer == null) {
      canvas.drawRGB(192, 192, 192);
    } else {
      this.renderer.drawPages(canvas);
    }

    // Mode 1 asks for another frame from inside the draw itself, so drawing repeats without
    // stopping.
    if (this.renderMode == 1) {
      if (this.renderer != null) {
        this.renderer.invalidateRegion(null);
      } else {
        this.postInvalidate();
      }
    }

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Only a real size change resizes the renderer's surface.
    if (changed && this.renderer != null) {
      this.renderer.onSurfaceChanged(this.getWidth(), this.getHeight());
    }

  }

  public PageCanvasRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initPaint();
  }

  public PageCanvasRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.initPaint();
  }


  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }
}
