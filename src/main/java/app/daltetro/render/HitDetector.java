package app.daltetro.render;

import com.evernote.skitchkit.models.traversal.Traversable;

/**
 * Tells whether a touch at a view point falls on something drawn.
 */
public interface HitDetector {
    boolean hitTest(Traversable shape, float x, float y);
}
