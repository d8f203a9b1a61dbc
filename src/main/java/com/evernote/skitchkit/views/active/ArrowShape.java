/*
 * Models an arrow while the user is drawing it. In onNewPoint, each drag event overwrites the
 * start and end coordinates from the two motion events, and the ends are swapped when the canvas
 * was set to backwards arrows. getEnumerablePath parses the string from computeArrowPath into a
 * fresh PathBuilder on every call, so the path always follows the current coordinates.
 * getAndroidPath hands that same path to Android drawing. The head size comes from the canvas and
 * is shrunk for short arrows by getToolArrowSize. The finish flags end the shape on touch up or on
 * any scale event, but not on touch down.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import gesture.ScaleEvent;
import app.markup.DocumentCanvas;
import app.path.PathBuilder;

import com.evernote.skitchkit.models.DaltetroDomArrowImpl;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

public class ArrowShape extends DaltetroDomArrowImpl implements ActiveNode {
    protected float mArrowSize;
    protected float mStartX;
    protected float mStartY;
    protected float mEndX;
    protected float mEndY;
    /**
     * Read only at construction and in onNewPoint, so changing the canvas setting later does not
     * flip an arrow that has already started.
     */
    protected boolean mBackwards;

    public ArrowShape() {
        this.mBackwards = false;
    }

    public ArrowShape(DocumentCanvas docCanvas) {
        this.mBackwards = docCanvas.isArrowBackwards();
        setToolArrowSize(docCanvas.getMatrixAdjustedToolArrowSize());
        // Only the fill color is taken from the canvas here; the stroke color is left to the
        // superclass defaults.
        setFillColor(new DaltetroDomColor(docCanvas.getCurrentlySelectedColor()));
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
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
    public DaltetroDomPoint getEndPoint() {
        return new DaltetroDomPoint(getEndX(), getEndY());
    }

    public float getEndX() {
        return mEndX;
    }

    public float getEndY() {
        return mEndY;
    }

    /**
     * Built anew on each call and never cached, so calling it after each onNewPoint reflects the
     * latest end points.
     */
    public PathBuilder getEnumerablePath() {
        String data = computeArrowPath();
        PathBuilder pb = new PathBuilder();
        pb.parseData(data);
        return pb;
    }

    @Override
    public float getLineWidth() {
        return super.getLineWidth();
    }

    @Override
    public DaltetroDomPoint getStartPoint() {
        return new DaltetroDomPoint(getStartX(), getStartY());
    }

    public float getStartX() {
        return mStartX;
    }

    public float getStartY() {
        return mStartY;
    }

    @Override
    public Float getToolArrowSize() {
        float[] start = new float[2];
        start[0] = getStartX();
        start[1] = getStartY();

        float[] end = new float[2];
        end[0] = getEndX();
        end[1] = getEndY();

        // Euclidean distance between the two ends, taken through the getters so that subclasses
        // overriding them are measured in their own coordinates.
        double length = Math.sqrt(Math.pow((end[0] - start[0]), 2.0) + Math.pow((end[1] - start[1]), 2.0));

        // Caps the head at one fifth of the shaft. For example, with mArrowSize 20 and length 60,
        // 60 < 100 gives 12, while length 150 gives 20. A zero-length arrow gets a head size of 0.
        if (length < 5.0f * mArrowSize) {
            return (float) (length / 5.0);
        }

        return mArrowSize;
    }

    @Override
    public void wipeDelayedDrawingState() {

    }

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
        return true;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    @Override
    public DaltetroDomNode getWrappedNode() {
        return null;
    }

    @Override
    public void onNewPoint(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, Traversable call) {
        // Each call replaces both ends outright from e1 and e2, so distanceX and distanceY are not
        // accumulated and only the two events decide the arrow.
        if (!mBackwards) {
            mStartX = e1.getX();
            mEndX = e2.getX();
            mStartY = e1.getY();
            mEndY = e2.getY();
        } else {
            mStartX = e2.getX();
            mEndX = e1.getX();
            mStartY = e2.getY();
            mEndY = e1.getY();
        }
    }

    @Override
    public void onScale(ScaleEvent scaleEvent) {

    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void setEndPoint(DaltetroDomPoint endPoint) {
        setEndX(endPoint.getX());
        setEndY(endPoint.getY());
    }

    public void setEndX(float endX) {
        mEndX = endX;
    }

    public void setEndY(float endY) {
        mEndY = endY;
    }

    @Override
    public void setStartPoint(DaltetroDomPoint startPoint) {
        setStartX(startPoint.getX());
        setStartY(startPoint.getY());
    }

    public void setStartX(float startX) {
        mStartX = startX;
    }

    public void setStartY(float startY) {
        mStartY = startY;
    }

    public void setToolArrowSize(float arrowSize) {
        mArrowSize = arrowSize;
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * Boxed overload used through the interface; a null argument throws NullPointerException when
     * it is unboxed into the float field.
     */
    @Override
    public void setToolArrowSize(Float arrowSize) {
        this.mArrowSize = arrowSize;
    }
}
