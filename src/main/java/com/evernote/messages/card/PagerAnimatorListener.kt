/*
 * Ends the pager's fake drag when the drag animation finishes or is cancelled, so the pager is not
 * left mid-drag.
 */
package com.evernote.messages.card

import android.animation.Animator
import com.evernote.ui.widget.LeftSwipeViewPager

class PagerAnimatorListener(private val pager: LeftSwipeViewPager) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        // The check avoids ending a drag that is no longer running.
        if (pager.isFakeDragging) {
            pager.endFakeDrag()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        if (pager.isFakeDragging) {
            pager.endFakeDrag()
        }
    }

    override fun onAnimationStart(animation: Animator) {}
}
