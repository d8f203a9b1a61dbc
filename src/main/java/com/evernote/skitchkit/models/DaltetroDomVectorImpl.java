/*
 * Vector node that keeps its geometry only as a path string; every geometric query parses that
 * string into a new PathBuilder, so nothing is cached and a setPath takes effect on the next
 * query. Stroke color takes precedence over fill color when the node reports its palette color.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;
import android.graphics.Point;

import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;

import app.path.PathBuilder;
import drawing.CanvasColor;

public class DaltetroDomVectorImpl extends DaltetroDomNodeImpl implements DaltetroDomVector {
    private String path;
    private float lineWidth;
    private DaltetroDomColor strokeColor;
    private DaltetroDomColor fillColor;

    public DaltetroDomVectorImpl() {
        type = "Vector";
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Overridden so execute is chosen for this node's own type.
        visitor.execute(this);
    }

    @Override
    public Path getAndroidPath() {
        // Parses the path string afresh on each call.
        return getEnumerablePath().getPath();
    }

    @Override
    public PathBuilder getEnumerablePath() {
        // A null path yields an empty builder instead of an exception.
        PathBuilder builder = new PathBuilder();
        if (path != null) {
            builder.parseData(path);
        }
        return builder;
    }

    @Override
    public DaltetroDomPoint getCenter() {
        // The builder returns an android.graphics.Point with int fields, so the center has
        // whole-number coordinates even though DaltetroDomPoint holds floats.
        Point center = getEnumerablePath().getCenter();
        return new DaltetroDomPoint(center.x, center.y);
    }

    @Override
    public CanvasColor getColor() {
        // A vector with both colors reports its stroke color; the fill is used only when there is
        // no stroke.
        if (strokeColor != null) {
            return strokeColor.fromDaltetroDomColor();
        }
        return fillColor == null ? null : fillColor.fromDaltetroDomColor();
    }

    @Override
    public DaltetroDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(DaltetroDomColor fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public DaltetroDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(DaltetroDomColor strokeColor) {
        this.strokeColor = strokeColor;
    }
}
