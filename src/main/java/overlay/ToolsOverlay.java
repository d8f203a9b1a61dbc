package overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Floating tool, undo and settings buttons drawn over the page view.
 */
public interface ToolsOverlay {
    void setToolRects(Rect toolsRect, Rect undosRect, Rect settingsRect);

    void update(boolean force);

    void draw(Canvas canvas, float scale);

    boolean handleTouch(MotionEvent event);
}
