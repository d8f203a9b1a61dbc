/*
 * Drives an interactive crop rectangle over the document image in view coordinates. Each
 * onNewPoint classifies a new gesture by where it lands: inside the inner rect drags the crop,
 * within the touch-radius band around its edge resizes sides, and elsewhere does nothing. Pinch
 * scaling adjusts all four sides around the center. Every change goes through the bounded
 * rectangle, which is given the image's view rect as its limit, and updateRects then rebuilds the
 * inner and outer hit areas. Editing never ends on touch up or scale.
 */
package com.evernote.skitchkit.views.active;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.markup.DocumentCanvas;
import app.util.bitmap.SideTracker;
import gesture.ScaleEvent;
import com.evernote.skitchkit.graphics.BoundedRectangle;
import com.evernote.skitchkit.graphics.BoundedRectangle.Axis;
import com.evernote.skitchkit.graphics.BoundedRectangle.Side;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.obnevio.oldEverTask.R;

public class CropAction extends RectangleShape {
    /**
     * Mode chosen at the first point of a gesture, kept until a point with a different start
     * position arrives.
     */
    private Mode mCurrentAction;
    private BoundedRectangle mBoundingRect;
    private DocumentCanvas mViewState;

    private RectF mImageRect;

    private float mTouchRadius;

    /**
     * Hit areas rebuilt by updateRects: the crop inset by the touch radius, and the crop outset by
     * it.
     */
    public RectF mInnerRect;
    public RectF mOuterRect;

    private float mHandleLineLength;
    private float mHandleLineWidth;
    private float mHangleCornerGradientWidth;
    private float mHandleShadowOffset;

    /**
     * Start position of the last processed gesture; it starts at (-1, -1) so the first gesture
     * counts as new.
     */
    private PointF mCurrentStartEvent;

    public SideTracker mMutexTwoDimentionalRectSideLock;

    /**
     * initRects must run before loadResources, because its updateRects writes into the inner and
     * outer rects. The zoom reset also runs first, since loadResources reads the view state's
     * model-to-view transform.
     */
    public CropAction(DocumentCanvas viewState, Resources res) {
        mCurrentAction = Mode.None;

        initRects();

        mViewState = viewState;

        // don't let crop act on zoomed image
        viewState.setDefaultZoomLevel();

        loadResources(res);
    }

    /**
     * The bounded rectangle is built first because setMinCropPixels stores into it. No view state
     * or image rect is set here; they come from setViewState or setImageRect.
     */
    public CropAction(RectF imageRect) {
        mCurrentAction = Mode.None;
        mBoundingRect = new BoundedRectangle(imageRect, 100.0F);
        setMinCropPixels(100.0F);
        setTouchRadius(100.0F);
        initRects();
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor v) {
        v.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        visitor.execute(this);
    }

    /**
     * A side on this axis can be resized only while the image itself is larger than the minimum
     * crop size along that axis.
     */
    private boolean canResize(Axis side) {
        return side == BoundedRectangle.Axis.Horizontal ? mImageRect.width() > getMinCropPixels() :
                                                          mImageRect.height() > getMinCropPixels();
    }

    @Override
    public void finish() {
    }

    public RectF getCropRect() {
        return mBoundingRect;
    }

    public float getHandleLineLength() {
        return mHandleLineLength;
    }

    public float getHandleLineWidth() {
        return mHandleLineWidth;
    }

    public float getHandleShadowOffset() {
        return mHandleShadowOffset;
    }

    public float getHangleCornerGradientWidth() {
        return mHangleCornerGradientWidth;
    }

    public float getMinCropPixels() {
        return mBoundingRect.getMinSize();
    }

    /**
     * A positive offset picks the axis's max side, and zero or negative picks the min side, so a
     * press exactly on the center line moves the min side.
     */
    private BoundedRectangle.Side getSideForDirection(float offset, Axis axis) {
        float sign = Math.signum(offset);
        return (int) sign == 1 ? axis.getMaxSide() : axis.getMinSide();
    }

    public float getTouchRadius() {
        return mTouchRadius;
    }

    private RectF getViewCropRect() {
        RectF viewCrop = new RectF(mImageRect);
        mViewState.getModelToViewTransform().mapRect(viewCrop);
        return viewCrop;
    }

    private void initRects() {
        mInnerRect = new RectF();
        mOuterRect = new RectF();
        mCurrentStartEvent = new PointF(-1f, -1f);
        mMutexTwoDimentionalRectSideLock = new SideTracker();
    }

    private boolean isBetweenSides(float curPos, RectF rect, Axis axis) {
        return curPos > axis.getMinSide().getSide(rect) &&
                curPos < axis.getMaxSide().getSide(rect);
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    /**
     * If the crop side has not reached the image's view edge, it moves freely. Once it is at or
     * past that edge (a max side at or beyond it, a min side at or before it), it moves only while
     * the finger is between the sides of the outer rect or of the image's view rect on that axis.
     */
    private boolean isSideMovable(float curPos, BoundedRectangle.Side side) {
        Axis sideAxis = side.getSides();
        RectF cropRect = getViewCropRect();

        boolean transposedBeforeMove = side.isMax() ?
            side.getSide(mBoundingRect) >= side.getSide(cropRect) :
            side.getSide(mBoundingRect) <= side.getSide(cropRect);
        if (!transposedBeforeMove) return true;

        boolean isNewPosInOuterRange = isBetweenSides(curPos, mOuterRect, sideAxis);
        boolean isNewPosInViewRange = isBetweenSides(curPos, cropRect, sideAxis);

        return isNewPosInViewRange || isNewPosInOuterRange;
    }

    private void loadResources(Resources res) {
        mImageRect = new RectF(mViewState.getDocument().getFrame().getRectF());
        // The crop starts as the whole image mapped to view space, with a 100-unit minimum size
        // until resources supply one.
        mBoundingRect = new BoundedRectangle(getViewCropRect(), 100.0F);

        if (res != null) {
            mHandleLineLength = res.getDimension(R.dimen.crop_handle_length);
            mHandleLineWidth = res.getDimension(R.dimen.crop_handle_width);
            mHangleCornerGradientWidth = res.getDimension(R.dimen.crop_handle_gradient_width);
            mHandleShadowOffset = res.getDimension(R.dimen.crop_handle_shadow_offset);
            mTouchRadius = res.getDimension(R.dimen.crop_touch_radius);
            setMinCropPixels(res.getDimension(R.dimen.crop_min_rect_size));
        }
        updateRects();
    }

    @Override
    public void onNewPoint(MotionEvent start, MotionEvent end, float dx, float dy, Traversable forwardTarget) {
        float curX = end.getX();
        float curY = end.getY();

        // A changed start position marks a new gesture: the press point is reclassified and the
        // side lock is cleared. Later points of the same gesture keep the mode.
        if (!mCurrentStartEvent.equals(start.getX(), start.getY())) {
            RectF pressPoint = new RectF(curX, curY, curX, curY);
            mCurrentAction = mOuterRect.contains(pressPoint) ?
                    (mInnerRect.contains(pressPoint) ? Mode.Drag : Mode.Scale) :
                    Mode.None;

            mMutexTwoDimentionalRectSideLock.reset();
        }

        if (mCurrentAction == Mode.Drag) {
            // Each delta is clamped per axis against the image's view rect before the crop is
            // offset.
            RectF cropRect = getViewCropRect();

            // the drag deltas are applied negated
            float translateX = mBoundingRect.clampOffset(cropRect, Axis.Horizontal, dx * -1);
            float translateY = mBoundingRect.clampOffset(cropRect, Axis.Vertical, dy * -1);
            mBoundingRect.offset(translateX, translateY);

        } else if (mCurrentAction == Mode.Scale) {
            // Offsets are measured from the crop center. With a 400-wide crop and touch radius 50,
            // the inner half width is 150 and the outer 250, so a press 200 right of center falls
            // in the band and moves the axis's max side.
            RectF crop = mBoundingRect;
            PointF centerPressOffset = new PointF();
            centerPressOffset.x = curX - crop.centerX();
            centerPressOffset.y = curY - crop.centerY();

            float outerHalfWidth = mOuterRect.width() / 2;
            float outerHalfHeight = mOuterRect.height() / 2;
            float innerHalfWidth = mInnerRect.width() / 2;
            float innerHalfHeight = mInnerRect.height() / 2;

            // robustness is enforced here. If we happen to touch in the inner area of a
            // rect on each axis, set the mutual exclusion tracker and ensure that any touches to the
            // corners of the rect will only act for one axis. After this, this if will fail
            // and we have already set the mutex tracker from the previous axis
            Axis checkAxis = BoundedRectangle.Axis.Horizontal;
            if (canResize(checkAxis)) {
                boolean isInXOffsetRange = Math.abs(centerPressOffset.x) > innerHalfWidth &&
                        Math.abs(centerPressOffset.x) < outerHalfWidth;
                if (isInXOffsetRange || mMutexTwoDimentionalRectSideLock.isSideUsed(checkAxis)) {
                    Side movingSide = getSideForDirection(centerPressOffset.x, checkAxis);
                    if (isSideMovable(curX, movingSide)) {
                        int xMovement = (int) dx;
                        RectF cropRect = getViewCropRect();

                        if (mMutexTwoDimentionalRectSideLock.tryClaim(movingSide)) {
                            mBoundingRect.adjustSide(cropRect, movingSide, xMovement);
                        }
                    }
                } else {
                    // A press outside the band on this axis records the axis in the tracker, and
                    // the isSideUsed check above reads that record on later points.
                    mMutexTwoDimentionalRectSideLock.markSideUsed(checkAxis);
                }
            }

            Axis checkAxis1 = BoundedRectangle.Axis.Vertical;
            if (canResize(checkAxis1)) {
                boolean isInYOffsetRange = Math.abs(centerPressOffset.y) > innerHalfHeight &&
                        Math.abs(centerPressOffset.y) < outerHalfHeight;
                if (isInYOffsetRange || mMutexTwoDimentionalRectSideLock.isSideUsed(checkAxis1)) {
                    Side movingSide = getSideForDirection(centerPressOffset.y, checkAxis1);
                    if (isSideMovable(curY, movingSide)) {
                        int yMovement = (int) dy;
                        RectF cropRect = getViewCropRect();

                        if (mMutexTwoDimentionalRectSideLock.tryClaim(movingSide)) {
                            mBoundingRect.adjustSide(cropRect, movingSide, yMovement);
                        }
                    }
                } else {
                    mMutexTwoDimentionalRectSideLock.markSideUsed(checkAxis1);
                }
            }
        }

        updateRects();

        mCurrentStartEvent.set(start.getX(), start.getY());
    }

    @Override
    public void onScale(ScaleEvent event) {
        float scaleFactor = event.getScaleFactor();

        BoundedRectangle currentRect = mBoundingRect;
        RectF constraints = getViewCropRect();

        float currentWidth = currentRect.width();
        float currentHeight = currentRect.height();
        // Deltas are truncated and split evenly. Width 300 at factor 1.2 gives a delta of -60, so
        // Left receives 30 and Right -30; factor 0.8 gives 60, so Left gets -30 and Right 30.
        float widthDelta = (int) (currentWidth - currentWidth * scaleFactor);
        float heightDelta = (int) (currentHeight - currentHeight * scaleFactor);
        mBoundingRect.adjustSide(constraints, Side.Left, widthDelta / -2);
        mBoundingRect.adjustSide(constraints, Side.Right, widthDelta / 2);
        mBoundingRect.adjustSide(constraints, Side.Top, heightDelta / -2);
        mBoundingRect.adjustSide(constraints, Side.Bottom, heightDelta / 2);

        updateRects();
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {
    }

    public void setImageRect(RectF imageRect) {
        mImageRect = imageRect;
    }

    public void setMinCropPixels(float minCropPixels) {
        mBoundingRect.setMinSize(minCropPixels);
    }

    public void setTouchRadius(float touchRadius) {
        mTouchRadius = touchRadius;
    }

    /**
     * Loads the image rect and crop only if no image rect exists yet. It passes null resources, so
     * the handle sizes and touch radius keep their current values.
     */
    public void setViewState(DocumentCanvas viewState) {
        mViewState = viewState;
        if (mImageRect == null) {
            loadResources(null);
        }
    }

    /**
     * A crop from 100 to 500 with touch radius 50 yields an inner rect from 150 to 450 and an
     * outer rect from 50 to 550.
     */
    private void updateRects() {
        mInnerRect.set(mBoundingRect);
        mOuterRect.set(mBoundingRect);
        mInnerRect.inset(mTouchRadius, mTouchRadius);
        mOuterRect.inset(-1 * mTouchRadius, -1 * mTouchRadius);
    }

    private enum Mode {
        Drag,
        Scale,
        None;
    }
}
