/*
 * A HorizontalScrollView that damps horizontal scroll steps and lets content move past either end
 * by up to a fixed overscroll distance.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class ReboundHorizontalScrollView: HorizontalScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Maximum Over Scroll Distance   */
    private val maxOverScrollDistance = 100

    /** Factor applied to the scroll delta unless it lands exactly on an edge. */
    private val resistanceFactor = 0.7f

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        var mDeltaX = deltaX
        // A delta that lands exactly on the left edge (scrollX + deltaX == 0) or the right edge
        // (scrollX + deltaX == scrollRangeX) passes unchanged. Any other delta is scaled by 0.7
        // and truncated toward zero, so 10 becomes 7 and -3 becomes -2.
        if (scrollX + deltaX == 0 || scrollX - scrollRangeX + deltaX == 0) {
            mDeltaX = deltaX
        } else{
            mDeltaX = (deltaX * resistanceFactor).toInt()
        }

        // The caller's maxOverScrollX is replaced by maxOverScrollDistance, 100 px, while the
        // vertical values and the touch flag pass through unchanged.
        return super.overScrollBy(
                mDeltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                maxOverScrollDistance,
                maxOverScrollY,
                isTouchEvent)
    }
}
