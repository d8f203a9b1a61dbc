package app.drawing;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;

import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.Stroke;
import com.evernote.eninkcontrol.pageview.InkStrokeCollector;

import java.util.Iterator;

/**
 * Draws ink strokes with GL as line strips along their paths: the strokes of a page, and the live
 * strokes still being written. Made on the GL thread.
 */
public class PathRenderer {

    private final RenderCallback quads;

    public PathRenderer(Context context) {
        quads = new RenderCallback(context);
    }

    /**
     * Draws the strokes from current on while the iterator gives strokes.
     *
     * @return the first element that is not a stroke (the caller goes on after it), or null once
     * the iterator is spent
     */
    public InkElement drawStrokeIterator(Iterator<? extends InkElement> iterator, InkElement current,
                                         float[] modelView, float pixelSize, Rect clip, boolean selected) {
        while (current != null) {
            if (!current.isStroke()) {
                return current;
            }
            drawStroke((Stroke) current, modelView, pixelSize, selected);
            current = iterator.hasNext() ? iterator.next() : null;
        }
        return null;
    }

    /** Draws the strokes of the snapshot that are not yet on the page. */
    public void drawLiveStrokes(InkStrokeCollector.PageSnapshot snapshot, float[] projection, float pixelSize, Rect clip) {
        for (int i = snapshot.startIndex; i < snapshot.strokes.size(); i++) {
            drawStroke(snapshot.strokes.get(i).stroke, projection, pixelSize, false);
        }
    }

    private void drawStroke(Stroke stroke, float[] modelView, float pixelSize, boolean selected) {
        Path path = stroke.getPath();
        if (path == null) {
            return;
        }
        // approximate gives (fraction, x, y) triples along the path.
        float[] approximation = path.approximate(0.5f);
        int count = approximation.length / 3;
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = approximation[3 * i + 1];
            points[2 * i + 1] = approximation[3 * i + 2];
        }
        float width = pixelSize > 0 ? stroke.getWidth() / pixelSize : stroke.getWidth();
        // Selected strokes are drawn in blue, the others in black.
        quads.drawLines(modelView, points, count, width, 0f, 0f, selected ? 1f : 0f, 1f);
    }
}
