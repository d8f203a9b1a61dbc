/*
 * Draws an ellipse inside the rectangle bounds inherited from RectangleShape. getAndroidPath
 * reuses one member PathBuilder that is reset before each call. getEnumerablePath builds a new
 * builder each time from the same oval arguments. The center and both radii are read back from the
 * bounds of that enumerable path. Theta is fixed at 0, and the center, radius and theta setters do
 * nothing, so the ellipse follows only mBoundingRect.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.markup.DocumentCanvas;
import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomEllipse;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

public class EllipseShape extends RectangleShape implements DaltetroDomEllipse {

    private PathBuilder mPath = new PathBuilder();

    public EllipseShape() {
    }

    public EllipseShape(DocumentCanvas docCanvas) {
        this();
        setStrokeColor(new DaltetroDomColor(docCanvas.getCurrentlySelectedColor()));
        setLineWidth(docCanvas.getMatrixAdjustedLineWidth());
    }

    public EllipseShape(RectF rect) {
        super(rect);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitText(this);
    }


    @Override
    public Path getAndroidPath() {
        // mPath is shared between calls, so it is reset first; otherwise each call would add
        // another oval to the one returned earlier.
        mPath.reset();

        Rect r = mBoundingRect;
        // Passes left, bottom, width, and top minus bottom. With left 10, top 20, right 110 and
        // bottom 70 this is addOval(10, 70, 100, -50), so the height argument is negative whenever
        // top is above bottom.
        mPath.addOval(
                r.left, r.bottom, r.right - r.left, r.top - r.bottom);

        return mPath.getPath();
    }

    @Override
    public DaltetroDomPoint getCenter() {
        RectF bounds = getEnumerablePath().getBounds();

        DaltetroDomPoint center = new DaltetroDomPoint();

        // Midpoint of the path bounds; bounds from 10 to 110 give x = 60.
        center.setX(bounds.left + ((bounds.right - bounds.left) / 2.0f));
        center.setY(bounds.top + ((bounds.bottom - bounds.top) / 2.0f));

        return center;
    }

    @Override
    public void setCenter(DaltetroDomPoint center) {
        // not used for active ellipse
    }

    @Override
    public Float getTheta() {
        return 0.0f;
    }

    @Override
    public void setTheta(float theta) {
        // not used for active ellipse
    }

    @Override
    public Float getXRadius() {
        RectF bounds = getEnumerablePath().getBounds();
        // Half the bounds width; bounds 100 wide give an x radius of 50. The y radius below works
        // the same way on the height.
        return (bounds.right - bounds.left) / 2.0f;
    }

    @Override
    public void setXRadius(float xRadius) {
        // not used for active ellipse
    }

    @Override
    public Float getYRadius() {
        RectF bounds = getEnumerablePath().getBounds();
        return (bounds.bottom - bounds.top) / 2.0f;
    }

    @Override
    public void setYRadius(float yRadius) {
        // not used for active ellipse
    }

    @Override
    public PathBuilder getEnumerablePath() {
        PathBuilder path = new PathBuilder();

        Rect r = mBoundingRect;
        path.addOval(r.left, r.bottom, r.right - r.left, r.top - r.bottom);

        return path;
    }
}
