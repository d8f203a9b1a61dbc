package app.util.bitmap;

import com.evernote.skitchkit.graphics.BoundedRectangle;

/** === helper class to maintain state used for selecting side ====== */

public class SideTracker {
    /** vertical and horizontal handle values; when vertical and horizontal sides used, don't use same handle */
    private BoundedRectangle.Side horizontalHandle = null;
    private BoundedRectangle.Side verticalHandle = null;
    private boolean verticalUsed = false;
    private boolean horizontalUsed = false;

    public boolean isSideUsed(BoundedRectangle.Axis axis) {
        return axis == BoundedRectangle.Axis.Horizontal ? horizontalUsed : verticalUsed;
    }

    /**
     * This marks the axis used without giving it a handle, so later claims on that axis fail until
     * reset.
     */
    public void markSideUsed(BoundedRectangle.Axis axis) {
        if (axis == BoundedRectangle.Axis.Horizontal) {
            horizontalUsed = true;
        } else {
            verticalUsed = true;
        }
    }

    /**
     * Try to claim a side for resize. This method will return success if checked argument side is identical to the previous call (i.e. user is dragging this handle around),
     * or if the axis is not currently used
     * @param side check if Side can be claimed/used
     */

    public boolean tryClaim(BoundedRectangle.Side side) {
        // A claim succeeds if the same handle already owns its axis (a continuing drag), or if
        // nothing has used that axis yet.
        boolean okToGo = ((side.getSides() == BoundedRectangle.Axis.Horizontal && horizontalHandle == side) ||
                (side.getSides() == BoundedRectangle.Axis.Vertical && verticalHandle == side)) || !isSideUsed(side.getSides());

        if (okToGo) {
            if (side.getSides() == BoundedRectangle.Axis.Horizontal) {
                horizontalHandle = side;
                horizontalUsed = true;
            } else {
                verticalHandle = side;
                verticalUsed = true;
            }
        }

        return okToGo;
    }

    /**
     * Call at the end of a gesture; until then, ownership of each axis sticks.
     */
    public void reset() {
        verticalUsed = false;
        horizontalUsed = false;
        horizontalHandle = null;
        verticalHandle = null;
    }
}
