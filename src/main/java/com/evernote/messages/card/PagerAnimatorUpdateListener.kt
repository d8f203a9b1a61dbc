/*
 * Turns the animator's running value into pager fake-drag steps.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import com.evernote.ui.widget.LeftSwipeViewPager

class PagerAnimatorUpdateListener(private val pager: LeftSwipeViewPager) : ValueAnimator.AnimatorUpdateListener {
    private var lastValue: Int = 0
    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (pager.isFakeDragging && pager.isSwipeEnabled) {
            val newValue = animation.animatedValue as Int
            // Values are absolute, so only the change since the last applied frame is dragged,
            // negated to move left: values 0, 120 and 300 give -120 and then -180. Skipped frames
            // leave lastValue unchanged, so the next step covers the gap.
            pager.fakeDragBy(-(newValue - lastValue).toFloat())
            lastValue = newValue
        }
    }
}
