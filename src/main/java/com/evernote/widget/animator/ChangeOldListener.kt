/*
 * Tracks the animation of the outgoing holder in a change. It mirrors the new-holder listener, but
 * passes true so the callbacks mark the holder as the old item. On end it resets alpha and
 * translation, drops the holder from the change set and lets the animator check whether all work
 * is done.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

class ChangeOldListener internal constructor(
  private val animator: BaseItemAnimator,
  private val changeInfo: BaseItemAnimator.ChangeInfo,
  private val viewAnimator: ViewPropertyAnimator,
  private val itemView: View
) : BaseItemAnimator.SimpleAnimatorListener() {
    override fun onAnimationEnd(
    animation: Animator
  ) {
        viewAnimator.setListener(null)
        itemView.apply {
            alpha = 1f
            translationX = 0f
            translationY = 0f
        }
        // The true argument marks this as the old item in a change.
        animator.dispatchChangeFinished(changeInfo.oldHolder, true)
        if (changeInfo.oldHolder != null) {
            BaseItemAnimator.getChangeAnimations(
                animator
                ).remove(changeInfo.oldHolder!!)
        }
        BaseItemAnimator.dispatchFinishedWhenDone(animator)
    }

    override fun onAnimationStart(
    animation: Animator
  ) {
        animator.dispatchChangeStarting(changeInfo.oldHolder, true)
    }
}
