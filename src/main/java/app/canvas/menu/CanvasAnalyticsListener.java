/*
 * Reacts to canvas menu changes in two ways: it applies color, size and style operations to the
 * active node of the shared DocumentCanvas, and it reports analytics events through that canvas's
 * MarkupTracker. Each listener method reads the canvas set by setViewState and does nothing while
 * it is null, so setViewState must be called before the menu fires events. Enum names are turned
 * into short lowercase labels before tracking, and every event uses category "canvas" and value 0.
 */
package app.canvas.menu;

import app.markup.DocumentCanvas;
import drawing.CanvasColor;
import drawing.StrokeSize;
import drawing.ToolType;

import com.evernote.skitchkit.operations.ColorChangeOperation;
import com.evernote.skitchkit.operations.MultiNodeOperation;
import com.evernote.skitchkit.operations.NodeColorOperation;

import java.util.Locale;

import tracking.AnalyticsEvent;
import tracking.MarkupTracker;

public class CanvasAnalyticsListener implements StateChangedListener {

  /**
   * Viewstate instance for checking editor state
   */
  private DocumentCanvas viewState;

  @Override
  public void applyColorAndSize(CanvasColor originalColor, StrokeSize size) {
    if (null != viewState) {
      // Color is logged as its lowercase enum name; Locale.US keeps the lowering independent of
      // the device language.
      String color = viewState.getCurrentlySelectedColor().name().toLowerCase(Locale.US);
      String drawWidth = viewState.getCurrentSize().name();
      // Sizes map to lowercase names with a rank suffix, so MEDIUM becomes "medium_2" and XXLARGE
      // becomes "xxlarge_5"; any other size falls back to its plain lowercase name.
      if (drawWidth.equalsIgnoreCase(StrokeSize.SMALL.name())) {
        drawWidth = "small_1";
      } else if (drawWidth.equalsIgnoreCase(StrokeSize.MEDIUM.name())) {
        drawWidth = "medium_2";
      } else if (drawWidth.equalsIgnoreCase(StrokeSize.LARGE.name())) {
        drawWidth = "large_3";
      } else if (drawWidth.equalsIgnoreCase(StrokeSize.XLARGE.name())) {
        drawWidth = "xlarge_4";
      } else if (drawWidth.equalsIgnoreCase(StrokeSize.XXLARGE.name())) {
        drawWidth = "xxlarge_5";
      } else {
        drawWidth = drawWidth.toLowerCase(Locale.US);
      }

      // The color and size events fire together, and only when a tracker exists and both color and
      // size are set.
      if (hasMarkupTracker() &&
          viewState.getCurrentlySelectedColor() != null &&
          viewState.getCurrentSize() != null) {
        getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "color_changed", color, 0L));
        getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "size_changed", drawWidth, 0L));
      }
      // With a node selected, the new color and size are also applied to that node as an operation
      // that can be undone.
      if (viewState.hasActiveNode()) {
        ColorChangeOperation operation = new ColorChangeOperation(viewState, originalColor, size);
        operation.apply();
        // The operation decides for itself whether it needs an undo entry; if not, it is applied
        // but can't be undone.
        if (operation.shouldAddToBackstack()) {
          viewState.addOperationToUndoStack(operation);
        }
        if (hasMarkupTracker() && viewState.getCurrentlySelectedColor() != null) {
          getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "color_changed", 0L));
        }
        if (hasMarkupTracker() && viewState.getCurrentSize() != null) {
          getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "object_interact", "size_changed", 0L));
        }
      }
    }

  }

  @Override
  public void applyColor() {
    if (null != viewState) {
      if (viewState.hasActiveNode()) {
        // Recolors the active node with the current color directly, with no undo entry and no
        // analytics.
        new NodeColorOperation(viewState.getActiveNode(), viewState.getCurrentlySelectedColor()).apply();
      }
    }
  }

  @Override
  public void applyStyle() {
    if (null != viewState) {
      if (viewState.hasActiveNode()) {
        // Applies the canvas's current style to the active node, also with no undo entry.
        new MultiNodeOperation(viewState.getActiveNode(), viewState).apply();
      }
    }
  }

  /**
   * Send analytics for a tool change.
   */
  @Override
  public void trackToolChange() {
    if (viewState == null) {
      return;
    }
    if (!hasMarkupTracker()) {
      return;
    }
    if (viewState.getCurrentlySelectedTool() == null) {
      return;
    }
    String toolName = viewState.getCurrentlySelectedTool().name();
    // Stamps are reported by which stamp is chosen rather than as one tool: the five known stamp
    // names map to short labels such as "stamp_check", and any other stamp is logged under its
    // lowercase name.
    if (toolName.equalsIgnoreCase(ToolType.STAMP.name())) {
      String stampName = viewState.getCurrentStamp().getStampName();
      if (stampName.equalsIgnoreCase("com.evernote.daltetro.approved")) {
        toolName = "stamp_check";
      } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.exclaim")) {
        toolName = "stamp_bang";
      } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.perfect")) {
        toolName = "stamp_heart";
      } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.question")) {
        toolName = "stamp_question";
      } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.rejected")) {
        toolName = "stamp_x";
      } else {
        toolName = stampName.toLowerCase(Locale.US);
      }
    } else if (toolName.equalsIgnoreCase(ToolType.PIXELATOR.name())) {
      toolName = "pixel";
    } else if (toolName.equalsIgnoreCase(ToolType.RECTANGLE.name())) {
      toolName = "rect";
    } else if (toolName.equalsIgnoreCase(ToolType.ROUND_RECT.name())) {
      toolName = "round_rect";
    } else if (toolName.equalsIgnoreCase(ToolType.CIRCLE.name())) {
      toolName = "ellipse";
    } else if (toolName.equalsIgnoreCase(ToolType.PEN.name())) {
      // PEN is reported as "marker" and MARKER as "highlighter"; tools not listed use their
      // lowercase enum name.
      toolName = "marker";
    } else if (toolName.equalsIgnoreCase(ToolType.MARKER.name())) {
      toolName = "highlighter";
    } else {
      toolName = toolName.toLowerCase(Locale.US);
    }

    getMarkupTracker().trackEvent(new AnalyticsEvent("canvas", "tool_changed", toolName, 0L));
  }

  /**
   * Set the viewstate to be used for checking editor state
   */
  public void setViewState(DocumentCanvas viewState) {
    this.viewState = viewState;
  }

  /**
   * Callers must check hasMarkupTracker first, because this dereferences viewState and may return
   * null.
   */
  private MarkupTracker getMarkupTracker() throws NullPointerException {
    return viewState.getMarkupTracker();
  }

  private boolean hasMarkupTracker() {
    return viewState != null && viewState.getMarkupTracker() != null;
  }
}
