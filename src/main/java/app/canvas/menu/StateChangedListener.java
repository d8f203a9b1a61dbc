package app.canvas.menu;

import drawing.CanvasColor;
import drawing.StrokeSize;

/**
 * Told when the menu changes the canvas's color, size or tool, so the selected node follows and
 * the change is reported.
 */
public interface StateChangedListener {
    void applyColorAndSize(CanvasColor originalColor, StrokeSize size);

    void applyColor();

    void applyStyle();

    void trackToolChange();
}
