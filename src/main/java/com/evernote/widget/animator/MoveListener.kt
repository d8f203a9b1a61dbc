/*
 * Tracks a move animation for one holder. Start and end are reported to the animator, and on end
 * the holder is dropped from the move set so that dispatchFinishedWhenDone can see when every
 * animation has ended. Cancel only clears the translation on the axes that moved.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

class MoveListener internal constructor(
  private val animator: BaseItemAnimator,
  private val holder: RecyclerView.ViewHolder,
  private val fromX: Int,
  private val view: View,
  private val fromY: Int,
  private val viewAnimator: ViewPropertyAnimator
) : BaseItemAnimator.SimpleAnimatorListener() {

    override fun onAnimationCancel(
    animation: Animator
  ) {
        // An axis whose start value is 0 was never translated. With fromX 0 and fromY 40, only
        // translationY is reset.
        if (fromX != 0) view.translationX = 0f
        if (fromY != 0) view.translationY = 0f
    }

    override fun onAnimationEnd(
    animation: Animator
  ) {
        // Animator calls end after cancel as well, so this cleanup runs whether the move finished
        // or was cancelled.
        viewAnimator.setListener(null)
        animator.dispatchMoveFinished(holder)
        BaseItemAnimator.getMoveAnimations(
            animator
            ).remove(holder)
        BaseItemAnimator.dispatchFinishedWhenDone(animator)
    }

    override fun onAnimationStart(
    animation: Animator
  ) {
        animator.dispatchMoveStarting(holder)
    }
}
