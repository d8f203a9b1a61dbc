package app.drawing;

import android.content.Context;
import android.graphics.Rect;

import ink.pagerender.PageLayout;

/**
 * Draws the page tools of the layout (its pageToolRects) over the page, as translucent grey
 * rectangles in view pixels. Made on the GL thread.
 */
public class TextureQuad {

    private final RenderCallback quads = new RenderCallback(null);
    private final float[] projection = new float[16];

    /** Sets the pixel projection for the layout's notebook rectangle. */
    public void prepare(Context context, PageLayout layout) {
        android.opengl.Matrix.orthoM(projection, 0, 0f, Math.max(1, layout.notebookRect.width()),
                Math.max(1, layout.notebookRect.height()), 0f, -1f, 1f);
    }

    /** Draws the tools, moved by the scroll offset (x, y). */
    public void draw(PageLayout layout, int x, int y) {
        for (Rect rect : layout.pageToolRects.values()) {
            quads.drawRect(projection, rect.left + x, rect.top + y, rect.right + x, rect.bottom + y,
                    0, 0.5f, 0.5f, 0.5f, 0.5f);
        }
    }
}
