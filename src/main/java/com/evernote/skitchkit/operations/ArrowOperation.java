/*
 * Changes an existing arrow's head size to the current tool size, capped by the arrow's length,
 * and can restore the previous size. The constructor reads the old values and computes the new
 * size once. After that, apply and unapply only write stored values back onto the same arrow, so
 * either can be called repeatedly.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomPoint;

public class ArrowOperation implements Operation {
    private DaltetroDomArrow mArrow;

    private float mOldArrowSize;
    private float mNewArrowSize;

    private DaltetroDomPoint mOldStartPoint;
    private DaltetroDomPoint mNewStartPoint;

    public ArrowOperation(DaltetroDomArrow arrow, float toolSize) {
        mArrow = arrow;

        mOldArrowSize = mArrow.getToolArrowSize();
        mOldStartPoint = mArrow.getStartPoint();

        float [] start = new float [2];
        float [] end = new float [2];

        start[0] = mOldStartPoint.getX();
        start[1] = mOldStartPoint.getY();

        end[0] = mArrow.getEndPoint().getX();
        end[1] = mArrow.getEndPoint().getY();

        // The arrow head may not exceed a fifth of the arrow's length.
        float maxSize = (float) Math.sqrt(Math.pow(end[0] - start[0],2d) + Math.pow(end[1] - start[1],2d))/5;

        // Worked example: a start at (0,0) and an end at (30,40) give a length of 50 and a cap of
        // 10, so a tool size of 12 becomes 10 while a tool size of 8 stays 8. A zero-length arrow
        // caps the size at 0.
        if (toolSize < maxSize) {
            mNewArrowSize = toolSize;
        } else {
            mNewArrowSize = maxSize;
        }

        mNewStartPoint = mOldStartPoint;
    }

    @Override
    public void apply() {
        mArrow.setStartPoint(mNewStartPoint);
        mArrow.setToolArrowSize(mNewArrowSize);
    }

    @Override
    public void unapply() {
        mArrow.setStartPoint(mOldStartPoint);
        mArrow.setToolArrowSize(mOldArrowSize);
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return true;
    }
}
