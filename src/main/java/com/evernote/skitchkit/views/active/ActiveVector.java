/*
 * Wraps a DOM vector for live editing. It copies the node's stroke, fill and path data, scales the
 * line width into view space, and accumulates drag, scale and rotation in its own gesture matrix.
 * Every geometric query re-parses the stored path string and applies the model-to-view matrix and
 * then the gesture matrix, so bounds and center always reflect the gestures so far. The gesture
 * methods change only the gesture matrix, never the wrapped node.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import gesture.ScaleEvent;
import app.path.PathBuilder;
import app.daltetro.render2.TransformMatrix;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ActiveVector extends ActiveVectorBase {
    private DaltetroDomVector mDomNode;
    private TransformMatrix mModelToViewMatrix;
    private TransformMatrix mTransformMatrix;
    /**
     * Last scale factor applied, which lets onScale skip an event whose factor equals the previous
     * one.
     */
    private float mCurScaleFactor = 0;

    public ActiveVector(DaltetroDomVector daltetroDomNode, TransformMatrix viewToModelMatrix) {
        mDomNode = daltetroDomNode;
        setStrokeColor(mDomNode.getStrokeColor());
        // The wrapped width is multiplied by the matrix scale, so a width of 2 under a scale of 3
        // is drawn at 6.
        setLineWidth(daltetroDomNode.getLineWidth() * viewToModelMatrix.getScale());
        setPath(mDomNode.getPath());
        setFillColor(mDomNode.getFillColor());
        mTransformMatrix = new TransformMatrix();
        mModelToViewMatrix = viewToModelMatrix;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public Path getAndroidPath() {
        return getEnumerablePath().getPath();
    }

    @Override
    public DaltetroDomPoint getCenter() {
        Point p = getEnumerablePath().getCenter();
        DaltetroDomPoint out = new DaltetroDomPoint();
        out.setX(p.x);
        out.setY(p.y);
        return out;
    }

    @Override
    public PathBuilder getEnumerablePath() {
        String dataString = getPath();
        PathBuilder out = new PathBuilder();
        out.parseData(dataString);
        out.transform(mModelToViewMatrix);
        out.transform(mTransformMatrix);
        return out;
    }

    public TransformMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public TransformMatrix getTransformMatrix() {
        return mTransformMatrix;
    }

    /**
     * Returns null when no model-to-view matrix is set; otherwise returns a new matrix holding its
     * inverse.
     */
    public TransformMatrix getViewToModelMatrix() {
        if (mModelToViewMatrix == null) return null;

        TransformMatrix inverseMatrix = new TransformMatrix();
        mModelToViewMatrix.invert(inverseMatrix);

        return inverseMatrix;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public void finish() {
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return mDomNode;
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent end,
            float dx, float dy, Traversable forwardTarget) {
        // Translates by the negated deltas, so dx of 5 and dy of -3 shift the shape by -5 and +3.
        mTransformMatrix.postTranslate(-dx, -dy);
    }

    @Override
    public void onScale(ScaleEvent event) {
        if ((event == null) || (mTransformMatrix == null)) return;

        // Repeated events with the same factor are ignored, so a factor is applied only once while
        // it stays the same.
        if (mCurScaleFactor == event.getScaleFactor()) return;
        mCurScaleFactor = event.getScaleFactor();

        // Shrinking stops once the transformed bounds cover less than 100 square units. An 8 by 10
        // shape (area 80) ignores a factor of 0.9, while a factor of 1 or more always passes this
        // check.
        if (event.getScaleFactor() < 1) {
            RectF mBounds = getEnumerablePath().getBounds();
            float begin = mBounds.height() * mBounds.width();
            if (begin < 100) return;
        }

        // Scale and rotation both pivot on the transformed path's center, which is recomputed from
        // the path on each getCenter call.
        mTransformMatrix.postScale(event.getScaleFactor(), event.getScaleFactor(), getCenter().getX(),
                getCenter().getY());
        mTransformMatrix.postRotate(event.getRotation(), getCenter().getX(),
                getCenter().getY());
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    public void setModelToViewMatrix(TransformMatrix modelToViewMatrix) {
        mModelToViewMatrix = modelToViewMatrix;
    }

    public void setViewToModelMatrix(TransformMatrix matrix) {
        TransformMatrix modelToViewtMatrix = new TransformMatrix();
        matrix.invert(modelToViewtMatrix);
        setModelToViewMatrix(modelToViewtMatrix);
    }

    @Override
    public void wipeDelayedDrawingState() {
    }
}
