package com.evernote.eninkcontrol.mutitouch;

import com.evernote.eninkcontrol.model.PUPointF;

/**
 * Receives the points, with their widths, that a Pointillizer emits for a stroke.
 */
public interface PointillizerTarget {
    void addPoint(float x, float y, float width);

    void addPoint(PUPointF point, float width);

    /** Adds the last point and completes the stroke. */
    void completeStroke(PUPointF point, float width);
}
