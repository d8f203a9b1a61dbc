/*
 * Passes each animator frame's value to the layout manager as progress and asks for a new layout;
 * when progress is exactly 1 it calls the end listener, switches mode to 3 and lays out again.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator

/**
 * 设置动画进度，进度到1时结束动画
 */
internal class RtePortraitAnimatorListener2(private val manager: RtePortraitLayoutManager) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Float
        manager.progress = value
        manager.requestLayout()
        if (manager.progress == 1.0f) {
            manager.listener?.onAnimationEnd()
            manager.mode = 3
            manager.requestLayout()
        }
    }
}
