/*
 * Sets or clears the tail angle of one stamp. The angle held before is recorded at construction
 * and is put back on unapply.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * Gives a stamp a tail at the given angle (pointing down and left when none is given); unapply
 * restores the previous tail, or none.
 */
public class AddStampTailOperation implements Operation {
    /**
     * The angle, in degrees, used by the one-argument constructor.
     */
    public static final int DEFAULT_TAIL_ANGLE = 225;

    private final DaltetroDomStamp mStamp;
    private final Integer mNewAngle;
    private final Integer mOldAngle;

    public AddStampTailOperation(DaltetroDomStamp stamp) {
        this(stamp, DEFAULT_TAIL_ANGLE);
    }

    public AddStampTailOperation(DaltetroDomStamp stamp, Integer angle) {
        mStamp = stamp;
        // A null angle takes the tail away; RemoveStampTailOperation relies on this.
        mNewAngle = angle;
        // The old angle is read now, not in apply. Build the operation just before applying it, or
        // unapply restores a stale value. It may be null, meaning the stamp had no tail.
        mOldAngle = stamp.getTailAngleInDegrees();
    }

    @Override
    public void apply() {
        mStamp.setTailAngleInDegrees(mNewAngle);
    }

    @Override
    public void unapply() {
        mStamp.setTailAngleInDegrees(mOldAngle);
    }

    @Override
    public String getAnalyticsString() {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack() {
        // Always goes on the backstack, so the change can be undone.
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
