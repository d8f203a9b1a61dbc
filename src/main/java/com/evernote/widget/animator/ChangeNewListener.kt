/*
 * Tracks the animation of the new holder in a change. On start it reports that the change is
 * starting. On end it undoes the view's alpha and translation, reports the change finished,
 * removes the holder from the animator's change set and asks the animator to finish if nothing
 * else is running.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator

class ChangeNewListener internal constructor(
  private val animator: BaseItemAnimator,
  private val changeInfo: BaseItemAnimator.ChangeInfo,
  private val viewAnimator: ViewPropertyAnimator,
  private val itemView: View
) : BaseItemAnimator.SimpleAnimatorListener() {

    override fun onAnimationEnd(
    animation: Animator
  ) {
        // Detaching first stops this view's reusable property animator from calling the listener
        // again during a later animation.
        viewAnimator.setListener(null)
        itemView.apply {
            alpha = 1f
            translationX = 0f
            translationY = 0f
        }
        animator.dispatchChangeFinished(changeInfo.newHolder, false)
        if (changeInfo.newHolder != null) {
            BaseItemAnimator.getChangeAnimations(
                animator
                ).remove(changeInfo.newHolder!!)
        }
        BaseItemAnimator.dispatchFinishedWhenDone(animator)
    }

    override fun onAnimationStart(
    animation: Animator
  ) {
        animator.dispatchChangeStarting(changeInfo.newHolder, false)
    }
}
