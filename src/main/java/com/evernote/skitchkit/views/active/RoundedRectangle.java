/*
 * Outlines a rectangle with curved corners inside the inherited bounding rectangle. The requested
 * radius comes from the constructor or the canvas and is clamped in getCornerRadius to half the
 * shorter side. getEnumerablePath traces the four edges in turn, stopping each one a radius short
 * of the corner. Each corner is then bent with a quadratic curve whose control point is the corner
 * itself. The path is built fresh on each call, so it follows the current bounds.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Rect;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.operations.OperationVisitor;

public class RoundedRectangle extends RectangleShape {

    private float mRadius;

    public RoundedRectangle(float mRadius) {
        this.mRadius = mRadius;
    }

    public RoundedRectangle(DocumentCanvas docCanvas) {
        this(docCanvas.getCornerRadius());
        setStrokeColor(new DaltetroDomColor(docCanvas.getCurrentlySelectedColor()));
        setLineWidth(docCanvas.getMatrixAdjustedLineWidth());
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitRoundRectangle(this);
    }

    public float getCornerRadius() {
        // make sure our corner radius doesn't exceed half of our bounds
        float maxRadius = Math.min((float) getBoundingRect().height(), (float) getBoundingRect().width()) / 2.0f;
        return Math.min(mRadius, maxRadius);
    }

    @Override
    public PathBuilder getEnumerablePath() {
        PathBuilder path = new PathBuilder();

        Rect bounds = mBoundingRect;
        float radius = getCornerRadius();

        int x1 = bounds.right;

        // Starts just right of the top-left corner and moves clockwise on screen: top edge,
        // top-right curve, right edge, bottom-right, bottom, bottom-left, left.
        path.moveTo(bounds.left + radius, bounds.top);
        path.lineTo(bounds.right - radius, bounds.top);
        path.quadTo(bounds.right, bounds.top, bounds.right, bounds.top + radius);

        path.lineTo(bounds.right, bounds.bottom - radius);
        path.quadTo(bounds.right, bounds.bottom, bounds.right - radius, bounds.bottom);

        path.lineTo(bounds.left + radius, bounds.bottom);
        path.quadTo(bounds.left, bounds.bottom, bounds.left, bounds.bottom - radius);

        path.lineTo(bounds.left, bounds.top + radius);
        // The last curve ends at the starting point, so the outline meets itself without an
        // explicit close.
        path.quadTo(bounds.left, bounds.top, bounds.left + radius, bounds.top);

        return path;
    }
}
