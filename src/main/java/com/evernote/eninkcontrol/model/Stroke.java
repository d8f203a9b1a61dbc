/*
 * Abstract ink element for one drawn stroke, declaring the path, point, sampling, hit-area and
 * styling operations that concrete strokes supply. Both factories build InkStroke objects, create
 * from a width and color and copy from an existing stroke.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

import geometry.Vector3;

public abstract class Stroke extends InkElement {

    protected Stroke() {
        super(1);
    }

    public static Stroke create(float width, int color) {
        return new InkStroke(width, color);
    }

    public static Stroke copy(Stroke original) {
        return new InkStroke(original, false);
    }

    public abstract void appendSegment(PathSegment segment);

    /**
     * ElementGroup casts children whose isStroke is true to Stroke in hitTest and to InkStroke in
     * eraseWithPath, so a Stroke subclass other than InkStroke must not reach eraseWithPath.
     */
    @Override
    public boolean isStroke() {
        return true;
    }

    public abstract void clear();
    public abstract void setLength(StrokeProcessor processor, float length);

    public abstract void setColor(int color);
    public abstract void setWidth(float width);
    public abstract float getWidth();

    public abstract boolean applyTransform(int[] features, Matrix matrix);
    public abstract int findNearest(float x, float y, float maxTest, int buf, float[] outPoints);
    public abstract float[] sample(StrokeProcessor processor, float unitsPerSample, int skip, boolean applyProcessing, boolean extractFeatures);
    public abstract List<Vector3> getHitAreas();
    public abstract List<PathSegment> getSegments();
    public abstract int getSegmentCount();
    public abstract Path getPath();

    public abstract float[] getPoints();
    public abstract int getPointCount();
    public abstract float[] getVertices();

    public abstract boolean isClosed();
    public abstract boolean isFilled();
    public abstract boolean isHighlighted();
}
