/*
 * Draws the selection outline, the tool overlay and a floating shape button above the page, and
 * handles touches on them, all driven by a PageController. setController must run first, because
 * it creates the hidden ShapeButton and most paths dereference the controller. updateShapePosition
 * places the button beside a stroke's bounds, and handleShapeTouch tests taps against it. onDraw
 * paints the selection path, then the overlay, then the button. onLayout refreshes the controller
 * and rebuilds the toolbar rects from the page layout.
 */
package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.eninkcontrol.ENInkControl;
import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.obnevio.oldEverTask.R;
import overlay.ShapeButton;
import overlay.ToolsOverlay;
import ink.pagerender.PageLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class PageView extends View {
  PageController controller;
  ToolsOverlay overlayRenderer;
  /**
   * Stays null until setController runs, and every shape method returns early while it is null.
   */
  ShapeButton shapeEditor = null;
  /** The swipe-to-refresh layout around the page, when the host puts it in one. */
  SwipeRefreshLayout refresher;
  /**
   * Scale passed to the overlay each time it draws.
   */
  float scale = 0;
  /**
   * Uptime at which the button was last hidden; handleShapeTouch still accepts taps for 100 ms
   * after that.
   */
  private long lastShapeMoveTime = 0;

  public PageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

  /**
   * Displays a move handle for a shape onscreen.
   */
  public synchronized void updateShapePosition(int recognizedShapeTypes, PURectF strokeRect,
      PUPointF penPos) {
    if (this.shapeEditor == null) {
      return;
    }

    Objects.requireNonNull(this.controller.config);
    // The icon comes from the controller's selection count, not from the recognizedShapeTypes
    // argument; the argument only decides whether the button is hidden.
    int recognizedShapeType = this.controller.getSelectionCount();

    // Updates the menu shapeEditor to reflect the new current shape type.
    int currentShapeResourceId = R.drawable.shape_line_bg_black;
    switch (recognizedShapeType) {
      case 0:
        break;
      case 1:
        currentShapeResourceId = R.drawable.shape_square_bg_black;
        break;
      case 2:
        currentShapeResourceId = R.drawable.shape_circle_bg_black;
        break;
      case 3:
        currentShapeResourceId = R.drawable.shape_oval_bg_black;
        break;
      case 4:
        currentShapeResourceId = R.drawable.shape_arrow_bg_black;
        break;
      case 5:
        currentShapeResourceId = R.drawable.shape_line_bg_black;
        break;
      case 6:
        currentShapeResourceId = R.drawable.shape_trinagle_bg_black;
        break;
      // Together with case 0, any count outside 1 to 6 ends up as 0 and hides the button below.
      default:
        recognizedShapeType = 0;
        break;
    }

    if (recognizedShapeType == 0 || recognizedShapeTypes == 0) {
      // Hiding records the time, so a tap that arrives just afterwards still counts as a hit on
      // the button.
      this.lastShapeMoveTime = SystemClock.uptimeMillis();
      this.shapeEditor.setVisible(false);
      postInvalidate();
      return;
    }

    // Update the resource if it has changed, i.e. the shape is different
    if (shapeEditor.iconResId != currentShapeResourceId) {
      // A new drawable is loaded only when the icon id differs from the current one.
      Drawable currentShapeResource = getContext().getResources().getDrawable
          (currentShapeResourceId);
      shapeEditor.setIcon(currentShapeResourceId, currentShapeResource, null);
    }

    // Determines where to place the shapeEditor overlay.
    Rect shapeRect = shapeEditor.getBounds();
    Objects.requireNonNull(this.controller.config);

    // Positions shapeRect on pen's (x,y) and determines distance from
    // pen to strokeRect
    shapeRect.offsetTo((int) penPos.x - (shapeRect.width() / 2),
        (int) penPos.y - (shapeRect.height() / 2));
    float deltaLeft = Math.abs(penPos.x - strokeRect.left);
    float deltaRight = Math.abs(penPos.x - strokeRect.right);
    float deltaTop = Math.abs(penPos.y - strokeRect.top);
    float deltaBottom = Math.abs(penPos.y - strokeRect.bottom);

    // Repositions shapeRect on the shortest side of strokeRect
    // and offset shapeRect to be on the approporiate side of strokeRect
    if (Math.min(deltaLeft, deltaRight) > Math.min(deltaTop, deltaBottom)) {
      // The button goes past strokeRect on the axis where the pen is nearest an edge. For example,
      // with the pen 5 px from the top but 40 px from both left and right, the button is placed
      // above the rect and keeps its horizontal centre on the pen. Ties go to the left/right
      // branch.
      if (deltaTop > deltaBottom) {
        shapeRect.offsetTo(shapeRect.left, (int) strokeRect.bottom);
      } else {
        shapeRect.offsetTo(shapeRect.left,
            (int) strokeRect.top - shapeRect.height());
      }
    } else {
      if (deltaLeft > deltaRight) {
        shapeRect.offsetTo((int) strokeRect.right, shapeRect.top);
      } else {
        shapeRect.offsetTo((int) strokeRect.left - shapeRect.width(),
            shapeRect.top);
      }
    }


    // The button is then clamped inside the view. When it cannot fit, it ends at 0 on that axis.
    if (shapeRect.left < 0) {
      shapeRect.offsetTo(0, shapeRect.top);
    } else if (shapeRect.right > getWidth()) {
      shapeRect.offsetTo(getWidth() - shapeRect.width(), shapeRect.top);
    }
    if (shapeRect.top < 0) {
      shapeRect.offsetTo(shapeRect.left, 0);
    } else if (shapeRect.bottom > getHeight()) {
      shapeRect.offsetTo(
          shapeRect.left,
          getHeight() - shapeRect.height());
    }

    this.shapeEditor.setBounds(shapeRect);
    this.shapeEditor.setVisible(true);
    postInvalidate();
    return;
  }

  public boolean handleShapeTouch(int x, int y, boolean fade) {
    if (this.shapeEditor == null) {
      return false;
    }

    Objects.requireNonNull(this.controller.config);
    // A tap counts while the button is visible or within 100 ms of it being hidden, and it is
    // tested with the config's touch radius on both axes.
    if (this.shapeEditor.isVisible()
        ||
        SystemClock.uptimeMillis() - this.lastShapeMoveTime < 100L) {
      int radiusX = this.controller.config.touchRadius;
      int radiusY = this.controller.config.touchRadius;
      if (this.shapeEditor.hitTest(x, y, radiusX, radiusY)) {
        // With fade, the button hides at once and the controller's selection check runs 10 ms
        // later on the UI thread.
        if (fade) {
          this.shapeEditor.setVisible(false);
          this.postDelayed(new Runnable() {
            @Override
            public void run() {
              PageView.this.controller.hasSelectedItems();
            }
          }, 10);
        }

        return true;
      }
    }

    return false;
  }

  public void updateToolbarRects() {
    if (this.overlayRenderer != null) {
      PageLayout layout = this.controller.pageGeometry;
      Objects.requireNonNull(layout);
      // Works on copies so the layout's own rects stay untouched
      Map<String, Rect> floatingToolRects = new HashMap<>();
      for (String key : layout.pageToolRects.keySet()) {
        Rect rect = layout.pageToolRects.get(key);
        if (rect != null) {
          rect = new Rect(rect);
        }
        floatingToolRects.put(key, rect);
      }
      // The visible height is the view height cut off at the bottom of the display. For example, a
      // 1500 px view whose top is at 800 on a 2000 px display gives 1200.
      int floatingToolAndUndoHeight = getHeight();
      DisplayMetrics floatingToolAndUndoWidth = new DisplayMetrics();
      ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics
          (floatingToolAndUndoWidth);
      int canvasTop = floatingToolAndUndoWidth.heightPixels;
      int[] pageOnScreenTopLeft = new int[]{0, 0};
      getLocationOnScreen(pageOnScreenTopLeft);
      if (pageOnScreenTopLeft[1] + floatingToolAndUndoHeight > canvasTop) {
        floatingToolAndUndoHeight = canvasTop - pageOnScreenTopLeft[1];
      }

      // When the view lies wholly below the display there is nothing to place, and the overlay
      // keeps its previous rects.
      if (floatingToolAndUndoHeight <= 0) {
        return;
      }

      Iterator undosRect = floatingToolRects.values().iterator();

      Rect settingsRect;
      while (undosRect.hasNext()) {
        settingsRect = (Rect) undosRect.next();
        // A rect with a negative top is shifted down by the visible height. For example,
        // top -50 with height 200 moves it down 200, to top 150.
        if (settingsRect.top < 0) {
          settingsRect.offset(0, floatingToolAndUndoHeight);
        }
      }
      // The three rects are looked up by fixed keys, and a missing key passes null to the overlay.
      Rect moduleTouchableRect = floatingToolRects.get("PageLayout:PageToolsRect");
      Rect undosRect1 = floatingToolRects.get("PageLayout:PageUndosRect");
      settingsRect = floatingToolRects.get("PageLayout:PageSettingsRect");
      this.overlayRenderer.setToolRects(moduleTouchableRect, undosRect1, settingsRect);
    }
  }

  @Override
  public void invalidate() {
    super.invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The selection path is drawn only when it is non-empty and either no selection is active or
    // the path is segmented.
    if (this.controller != null && !this.controller.selectionController.drawPath.isEmpty() && (
        !this.controller.hasActiveSelection() || this.controller.selectionController.isSegmentedPath())) {
      // matrixCache becomes the selection view matrix and matrixCache2 its inverse. mapRadius then
      // turns screen widths into path widths, so the stroke keeps the same on-screen width after
      // the concat below.
      this.controller.matrixCache.set(null);
      this.controller.matrixCache.preConcat(this.controller.selectionController.createViewMatrix());
      this.controller.matrixCache.invert(this.controller.matrixCache2);
      float strokeWidth = this.controller.matrixCache2.mapRadius(this.controller
          .selectionController.isAdjusting() ? this.controller.strokeWidthInDrag :
          this.controller.strokeWidthSteady);
      if (this.controller.hasActiveSelection()) {
        float scaledHalfSegment = this.controller.matrixCache2.mapRadius(this.controller
            .dashSize);
        // The dash pattern uses the mapped dash size for the first entry and half of it for the
        // other three; for example, 8 gives 8, 4, 4, 4.
        float piece = scaledHalfSegment / 2.0F;
        this.controller.handleMargins[0] = scaledHalfSegment;
        this.controller.handleMargins[3] = piece;
        this.controller.handleMargins[2] = piece;
        this.controller.handleMargins[1] = piece;
        DashPathEffect pathEffect = new DashPathEffect(this.controller.handleMargins, 0.0F);
        strokeWidth += 0.1F;
        this.controller.strokePaint.setPathEffect(pathEffect);
      } else {
        this.controller.strokePaint.setPathEffect(null);
      }

      this.controller.strokePaint.setColor(-7829368);
      this.controller.strokePaint.setStrokeWidth(strokeWidth);
      canvas.save();
      canvas.concat(this.controller.selectionController.createViewMatrix());
      canvas.drawPath(this.controller.selectionController.drawPath, this.controller.strokePaint);
      canvas.restore();
    }

    // The overlay draws after the selection outline and the shape button draws last, so the button
    // sits on top.
    if (this.overlayRenderer != null) {
      this.overlayRenderer.update(false);
      this.overlayRenderer.draw(canvas, this.scale);
    }

    if (this.shapeEditor != null) {
      Objects.requireNonNull(this.controller.config);
      if (this.shapeEditor.isVisible()) {
        ShapeButton shapeEditor = this.shapeEditor;
        this.shapeEditor.draw(canvas, shapeEditor.getIcon(), 0.0f);
      }
    }

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The controller is refreshed only on a real layout change, but the toolbar rects are rebuilt
    // on every layout pass.
    if (changed && this.controller != null) {
      this.controller.refreshAfterLayout(this);
    }

    if (this.overlayRenderer != null) {
      this.updateToolbarRects();
      this.invalidate();
    }

  }

  @Override
  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouchEvent(MotionEvent event) {
    if (this.controller != null) {
      Objects.requireNonNull(this.controller);
    }
    // The overlay gets the first chance at each touch, and anything it leaves goes to the default
    // View handling.
    if (this.overlayRenderer != null && this.overlayRenderer.handleTouch(event)) {
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void postInvalidate() {
    super.postInvalidate();
  }

  public void setController(PageController controller) {
    this.controller = controller;
    InkControl host = controller.host;
    if (host instanceof
        ENInkControl) {
      Objects.requireNonNull((ENInkControl) host);
    }

    Objects.requireNonNull(this.controller.config);
    Objects.requireNonNull(this.controller.config);
    // Each new controller replaces the button with a fresh hidden one whose icon size is 64.
    this.shapeEditor = new ShapeButton(1, 786432);
    this.shapeEditor.setIconSize(64);
    this.shapeEditor.setVisible(false);
  }

  public PageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PageView(Context context) {
    super(context);
  }
}
