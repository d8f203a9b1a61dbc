/*
 * Wraps an arrow already in the document so that it can be dragged, scaled and rotated as an
 * active shape. The constructor copies the node's points, colors and path, and multiplies line
 * width and head size by the model-to-view scale. The stored points stay in model coordinates.
 * Each coordinate getter maps them through mModelToViewMatrix and then through mTransformMatrix,
 * which collects every gesture edit, so the inherited ArrowShape path building sees edited view
 * coordinates. Drags add translations, and scale events add a scale and a rotation about the
 * arrow's current center. getWrappedNode exposes the original node so the edit can be applied to
 * it.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import gesture.ScaleEvent;
import app.daltetro.render2.TransformMatrix;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class TransformedArrow extends ArrowShape {
    private DaltetroDomArrow mDomNode;
    private TransformMatrix mTransformMatrix;
    private TransformMatrix mModelToViewMatrix;
    private DaltetroDomPoint mStartPoint;
    private DaltetroDomPoint mEndPoint;
    /**
     * Last scale factor applied, used to ignore repeated events that carry the same factor; it
     * starts at 0 so the first real event is always handled.
     */
    private float mCurScaleFactor = 0.0f;

    public TransformedArrow(DaltetroDomArrow arrow, TransformMatrix modelToViewMatrix) {
        this.mDomNode = arrow;
        // Gestures never change these two points; every movement is kept in mTransformMatrix
        // instead.
        this.mStartPoint = new DaltetroDomPoint(this.mDomNode.getStartPoint());
        this.mEndPoint = new DaltetroDomPoint(this.mDomNode.getEndPoint());
        this.setStrokeColor(mDomNode.getStrokeColor());
        float densityIndependentLineWidth = this.mDomNode.getLineWidth();
        // Converts the stored width into view units; a width of 2 at a scale of 1.5 becomes 3. The
        // head size below is scaled the same way.
        float densityDependentLineWidth = densityIndependentLineWidth * modelToViewMatrix.getScale();
        this.setLineWidth(densityDependentLineWidth);

        float densityIndependentToolArrowSize = this.mDomNode.getToolArrowSize();
        float densityDependentToolArrowSize = densityIndependentToolArrowSize * modelToViewMatrix.getScale();
        this.setToolArrowSize(densityDependentToolArrowSize);
        this.setPath(this.mDomNode.getPath());
        this.setFillColor(this.mDomNode.getFillColor());
        mTransformMatrix = new TransformMatrix();
        this.mModelToViewMatrix = modelToViewMatrix;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitFill(this);
    }

    @Override
    public DaltetroDomPoint getCenter() {
        // Center of the mapped path in view coordinates. Point holds ints, so the center is
        // rounded to whole pixels.
        Point centerPoint = this.getEnumerablePath().getCenter();
        DaltetroDomPoint mappedCenterPoint = new DaltetroDomPoint();
        mappedCenterPoint.setX(centerPoint.x);
        mappedCenterPoint.setY(centerPoint.y);
        return mappedCenterPoint;
    }

    @Override
    public float getEndX() {
        float[] p = new float[]{mEndPoint.getX(), mEndPoint.getY()};
        // The order matters: model-to-view is applied first, so the translations, scales and
        // rotations in mTransformMatrix are all in view pixels.
        mModelToViewMatrix.mapPoints(p);
        mTransformMatrix.mapPoints(p);
        return p[0];
    }

    @Override
    public float getEndY() {
        float[] p = new float[]{mEndPoint.getX(), mEndPoint.getY()};
        mModelToViewMatrix.mapPoints(p);
        mTransformMatrix.mapPoints(p);
        return p[1];
    }

    @Override
    public float getStartX() {
        float[] p = new float[]{mStartPoint.getX(), mStartPoint.getY()};
        mModelToViewMatrix.mapPoints(p);
        mTransformMatrix.mapPoints(p);
        return p[0];
    }

    @Override
    public float getStartY() {
        float[] p = new float[]{mStartPoint.getX(), mStartPoint.getY()};
        mModelToViewMatrix.mapPoints(p);
        mTransformMatrix.mapPoints(p);
        return p[1];
    }

    @Override
    public void onNewPoint(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Traversable call) {
        // Only the negated scroll distances are used, added onto earlier edits; e1 and e2 are
        // ignored, so the arrow moves by the relative motion of each event.
        mTransformMatrix.postTranslate(-distanceX, -distanceY);
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {
        if (scaleEvent != null && mTransformMatrix != null) {
            // A repeated factor skips the whole event, including its rotation.
            if (mCurScaleFactor == scaleEvent.getScaleFactor()) {
                return;
            }

            mCurScaleFactor = scaleEvent.getScaleFactor();

            // do not allow scaling smaller with very shallow arrows or with arrows that are too small to begin with
            if (scaleEvent.getScaleFactor() < 1.0f) {
                float[] start = new float[2];
                start[0] = getStartX();
                start[1] = getStartY();

                float[] end = new float[2];
                end[0] = getEndX();
                end[1] = getEndY();

                double length = Math.sqrt(Math.pow((end[0] - start[0]), 2.0) + Math.pow((end[1] - start[1]), 2.0));

                // The length is in view pixels. For example, with a head size of 10 and a length
                // of 40, getToolArrowSize returns 8, and since 40 > 24 and 40 > 1 the shrink is
                // applied.
                if (length > (3.0f * this.getToolArrowSize()) && length > 1.0) {
                    // getCenter rebuilds the path on each call, so the pivot reflects every edit
                    // made so far.
                    mTransformMatrix.postScale(scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY());
                }
            } else {
                mTransformMatrix.postScale(scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY());
            }
            // Rotation is applied after any scaling, about a center recomputed from the newly
            // scaled path.
            mTransformMatrix.postRotate(scaleEvent.getRotation(), getCenter().getX(), getCenter().getY());
        }
    }


    public TransformMatrix getModelToViewMatrix() {
        return mModelToViewMatrix;
    }

    public void setModelToViewMatrix(TransformMatrix modelToViewMatrix) {
        this.mModelToViewMatrix = modelToViewMatrix;
    }

    /**
     * Getter for viewToModel.
     *
     * @return the viewToModel matrix.
     */
    public TransformMatrix getViewToModelMatrix() {
        if (this.mModelToViewMatrix == null) {
            return null;
        }
        TransformMatrix viewToModel = new TransformMatrix();
        // Returns a new inverse each call, so callers can change it without affecting
        // mModelToViewMatrix.
        this.mModelToViewMatrix.invert(viewToModel);
        return viewToModel;
    }

    /**
     * Setter for viewToModel. Sets the modelToView matrix as well.
     *
     * @param viewToModelMatrix the viewToModel matrix
     */
    public void setViewToModelMatrix(TransformMatrix viewToModelMatrix) {
        TransformMatrix modelToViewMatrix = new TransformMatrix();
        // Only the model-to-view matrix is replaced; the gesture edits in mTransformMatrix are
        // kept and are applied after the new mapping.
        viewToModelMatrix.invert(modelToViewMatrix);
        this.setModelToViewMatrix(modelToViewMatrix);
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

    @Override
    public boolean isFinishedOnTouchDown() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        // Unlike a freshly drawn arrow, a wrapped arrow stays active when a new scale gesture
        // begins, so repeated pinches keep editing the same node.
        return false;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return true;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public DaltetroDomArrow getWrappedNode() {
        return mDomNode;
    }
}
