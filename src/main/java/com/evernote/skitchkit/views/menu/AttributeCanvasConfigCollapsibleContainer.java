/*
 * Shows a collapsible bar of color dots plus a combined color/size dot, and keeps it in step with
 * a DocumentCanvas that it observes. Tapping a color dot writes that color into the canvas state,
 * reports it to the listener and redraws the combined dot as a filled circle in the current color,
 * sized by the current stroke. setViewState swaps the observed state, and each change notification
 * decides visibility again: the bar is hidden during full-screen text editing, cropping, an active
 * DaltetroDomStamp node, the PIXELATOR or STAMP tools, and in read-only mode.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.canvas.menu.CanvasAnalyticsListener;
import app.canvas.menu.CanvasConfigPanel;
import app.canvas.menu.StateChangedListener;
import app.markup.DocumentCanvas;
import app.util.bitmap.BitmapLoader;

import drawing.CanvasColor;
import drawing.StrokeSize;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/*
 *
 * Collapsible menu container specifically designed to display and configure drawing attributes (color and size).
 */
public class AttributeCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer,
  CanvasConfigPanel {
  /**
   * Observed canvas state, null until setViewState is called; onViewSelected, updateSizeDotImage
   * and refreshFromViewState do nothing while it is null.
   */
  private DocumentCanvas viewState;
  private StateChangedListener stateChangedListener;
  /**
   * While true, show() leaves the container hidden; only clearReadOnlyMode resets it.
   */
  private boolean readOnly = false;


  public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
    super(context, attrs);
    configureViews();
  }

  public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
    configureViews();
  }

  public AttributeCanvasConfigCollapsibleContainer(Context context) {
    super(context);
    configureViews();
  }

  /**
   * An id outside the eight color dots, such as size_dot, changes no color but still fires
   * applyColor and redraws the combined dot.
   */
  @Override
  protected void onViewSelected(int viewId, boolean shouldDeselect) {
    if (viewState != null) {
      if (viewId == R.id.pink_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.PINK);
      } else if (viewId == R.id.red_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.RED);
      } else if (viewId == R.id.orange_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.ORANGE);
      } else if (viewId == R.id.yellow_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.YELLOW);
      } else if (viewId == R.id.green_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.GREEN);
      } else if (viewId == R.id.blue_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.BLUE);
      } else if (viewId == R.id.white_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.WHITE);
      } else if (viewId == R.id.black_color_dot) {
        viewState.setCurrentlySelectedColor(CanvasColor.BLACK);
      }

      // The listener must also implement CanvasAnalyticsListener, or this cast throws
      // ClassCastException.
      if (stateChangedListener != null) {
        ((CanvasAnalyticsListener) stateChangedListener).applyColor();
      }

      // update dot view to reflect color change
      updateSizeDotImage();
    }
  }

  public void clearReadOnlyMode() {
    readOnly = false;
    show();
  }

  public StateChangedListener getStateChangedListener() {
    return stateChangedListener;
  }

  public DocumentCanvas getViewState() {
    return viewState;
  }

  /**
   * size_dot is added first, so the setDontReorderViews and setFirstAlwaysVisible flags set below
   * keep it at the head of the list and always visible.
   */
  public void configureViews() {
    // specify views associated with color/size configuration settings
    ArrayList<Integer> ids = new ArrayList<Integer>();
    ids.add(R.id.size_dot);

    ids.add(R.id.pink_color_dot);
    ids.add(R.id.red_color_dot);
    ids.add(R.id.orange_color_dot);
    ids.add(R.id.yellow_color_dot);
    ids.add(R.id.green_color_dot);
    ids.add(R.id.blue_color_dot);
    ids.add(R.id.white_color_dot);
    ids.add(R.id.black_color_dot);

    // configure attributes
    setViewId(R.layout.skchk_color_canvas_config_view);
    setViewIds(ids);

    setIsBars();
    // A horizontal bar is set not to expand vertically; any other layout expands vertically.
    if (isHorizontalLayout()) {
      setIsExpandVertically(false);
    } else {
      setIsExpandVertically(true);
    }
    setIsSubMenu(false);
    setIsDirectionRight(true);
    setDontReorderViews(true);
    setFirstAlwaysVisible(true);
  }

  protected void updateSizeDotImage() {
    ImageView sizeDot = (CanvasConfigView) findViewById(R.id.selected_color_size_dot);
    if (sizeDot != null && viewState != null) {
      Canvas colorSizeDotCanvas = new Canvas();

      StrokeSize currentSize = viewState.getCurrentSize();

      Drawable drawable = null;

      // Each size uses the drawable named one step smaller: SMALL uses skchk_extrasmall, LARGE
      // uses skchk_medium, XXLARGE uses skchk_extralarge, and any other size falls back to
      // skchk_medium.
      switch (currentSize) {
        case SMALL:
          drawable = getResources().getDrawable(R.drawable.skchk_extrasmall);
          break;
        case MEDIUM:
          drawable = getResources().getDrawable(R.drawable.skchk_small);
          break;
        case LARGE:
          drawable = getResources().getDrawable(R.drawable.skchk_medium);
          break;
        case XLARGE:
          drawable = getResources().getDrawable(R.drawable.skchk_large);
          break;
        case XXLARGE:
          drawable = getResources().getDrawable(R.drawable.skchk_extralarge);
          break;
        default:
          drawable = getResources().getDrawable(R.drawable.skchk_medium);
          break;
      }

      // The drawable is read only for its intrinsic size and is never drawn itself, so a 40 by 40
      // drawable yields a 40 by 40 bitmap.
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();

      // create canvas and draw circle of proper color
      Bitmap bitmap = BitmapLoader.loadBitmap("AttributeCanvasConfigCollapsibleContainer", width, height,
        Bitmap.Config.ARGB_4444);
      colorSizeDotCanvas.setBitmap(bitmap);
      Path path = new Path();
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      // The radius is half the width, so the circle touches the left and right edges; on a
      // drawable taller than it is wide this leaves space above and below, and on a wider one the
      // top and bottom are clipped.
      path.addCircle(width / 2.0f, height / 2.0f, width / 2.0f, Path.Direction.CW);
      path.close();

      // The bitmap is ARGB_4444, so each channel of this color keeps only 4 bits.
      paint.setColor(viewState.getCurrentlySelectedColor().argb());
      colorSizeDotCanvas.drawPath(path, paint);

      sizeDot.setImageBitmap(bitmap);
    }
  }

  protected void refreshFromViewState() {
    // nothing to do if there is no view state to work with
    if (viewState == null) {
      return;
    }

    // Falling back to PINK gives updateSizeDotImage a color whose argb() it can read.
    if (viewState.getCurrentlySelectedColor() == null) {
      viewState.setCurrentlySelectedColor(CanvasColor.PINK);
    }

    // select the combined color/size dot
    selectView(R.id.selected_color_size_dot);
    // Drawing tools call show(), which still does nothing in read-only mode; PIXELATOR and STAMP
    // hide the bar; any other tool leaves visibility as it was.
    switch (viewState.getCurrentlySelectedTool()) {
      case TEXT:
        show();
        break;
      case MARKER:
        show();
        break;
      case PEN:
        show();
        break;
      case LINE:
        show();
        break;
      case RECTANGLE:
        show();
        break;
      case ROUND_RECT:
        show();
        break;
      case CIRCLE:
        show();
        break;
      case ARROW:
        show();
        break;
      case PIXELATOR:
        setVisibility(View.INVISIBLE);
        break;
      case STAMP:
        setVisibility(View.INVISIBLE);
        break;
      default:
        break;
    }

    updateSizeDotImage();
  }

  /**
   * Does not call the parent expand; it only reselects the combined dot and reapplies visibility
   * and the dot image.
   */
  @Override
  public void expand() {
    refreshFromViewState();
  }

  @Override
  public void deselect() {
    if (isExpanded()) {
      collapse();
    }
  }

  /**
   * Hides the bar rather than redrawing it; redrawing happens in refreshFromViewState.
   */
  @Override
  public void refresh() {
    setVisibility(View.INVISIBLE);
  }

  @Override
  public void setStateChangedListener(StateChangedListener listener) {
    stateChangedListener = listener;
  }

  /**
   * Hides the bar now and, through the readOnly flag, keeps show() from making it visible until
   * clearReadOnlyMode.
   */
  public void setToReadOnlyMode() {
    readOnly = true;
    setVisibility(View.INVISIBLE);
  }

  // set the current view state container for this view
  @Override
  public void setViewState(DocumentCanvas nextViewState) {
    // A PostLayoutRunnable is queued 500 ms later on every call, even when the same state is
    // passed again.
    postDelayed(new PostLayoutRunnable(this), 500);

    // The old state is detached first so it stops notifying this view; update also ignores any
    // observable other than the current viewState.
    if (viewState != null) {
      viewState.deleteObserver(AttributeCanvasConfigCollapsibleContainer.this);
    }

    viewState = nextViewState;

    if (viewState != null) {
      viewState.addObserver(AttributeCanvasConfigCollapsibleContainer.this);
    }

    refreshFromViewState();
  }

  @Override
  public void show() {
    if (!readOnly) {
      setVisibility(View.VISIBLE);
    }
  }

  /**
   * Steps run in order: the hiding checks come first, then refreshFromViewState calls show() for
   * drawing tools, which can undo them, so the final check repeats the three conditions and hides
   * the bar again.
   */
  @Override
  public void update(Observable observable, Object data) {
    if (observable == viewState) {
      if (viewState.isEditingTextFullScreen()) {
        deselect();
        setVisibility(View.INVISIBLE);
      } else {
        show();
      }

      // An active DaltetroDomStamp node hides the bar even when the text-editing branch above has
      // just shown it.
      if (viewState.hasActiveNode() && viewState.getActiveNode() instanceof DaltetroDomStamp) {
        setVisibility(View.INVISIBLE);
      }

      // Cropping collapses an expanded bar before hiding it, the same as full-screen text editing.
      if (viewState.isCropping()) {
        deselect();
        setVisibility(View.INVISIBLE);
      }

      refreshFromViewState();

      if (viewState.isEditingTextFullScreen() || viewState.isCropping()
          || (viewState.hasActiveNode() && viewState.getActiveNode() instanceof DaltetroDomStamp)) {
        setVisibility(View.INVISIBLE);
      }
    }
  }
}
