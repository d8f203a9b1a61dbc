/*
 * Drives the mode-2 animation: each frame copies the animator value, falling from 1 to 0, into
 * progress and relays out. On the frame where progress reaches 0, it removes the item through the
 * callback and switches back to the resting layout.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

internal class RtePortraitAnimatorListener(private val layoutManager: RtePortraitLayoutManager) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        layoutManager.progress = animation.animatedValue as Float
        layoutManager.requestLayout()
        // With ofFloat(1f, 0f) and a linear interpolator, the last frame yields exactly 0f, so
        // this runs once.
        if (layoutManager.progress == 0f) {
            layoutManager.listener?.remove(layoutManager.animPosition)
            layoutManager.progress = 1f
            layoutManager.mode = 3
            layoutManager.requestLayout()
        }
    }
}
