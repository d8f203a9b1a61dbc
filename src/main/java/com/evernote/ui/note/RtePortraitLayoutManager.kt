package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays out at most four portrait views stacked from the left, each overlapping the previous by 15
 * px, and animates one item's appearance or removal from progress and mode.
 */
class RtePortraitLayoutManager(context: Context) : LinearLayoutManager(context) {

    internal var progress = 0f
    internal var animPosition = 0
    /**
     * Mode 3 is the resting layout, and startAnimation sets 1 or 2. The value is mapped through
     * ModeOrdinalMap before the layout branch is chosen.
     */
    internal var mode = 3
    var listener: RtePortraitCallback? = null

    private fun resetView(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    private fun measureView(view: View) {
        // Views are measured to zero in both axes with EXACTLY, so size comes from the layout
        // calls alone.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY))
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Pre-layout passes and empty adapters are skipped. Every real pass recycles all views and
        // rebuilds the visible set from position 0.
        if (state.itemCount != 0 && !state.isPreLayout) {
            removeAndRecycleAllViews(recycler)
            when (mode) {
                // Insert animation: item 0 grows in with progress while items 1 and 2 slide left
                // by up to 15 px. For example, at progress 0.5 item 2 sits at -15 * 1 + (-7) =
                // -22.
                1 -> {
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when (i) {
                            0 -> {
                                view.measure(
                                    View.MeasureSpec.makeMeasureSpec((progress * 0f).toInt(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec((progress * 0f).toInt(), View.MeasureSpec.EXACTLY))
                                layoutDecoratedWithMargins(view, 0 * i, 0, (progress * 0f + 0 * i).toInt(), 0)
                                view.alpha = progress
                                view.scaleX = progress
                                view.scaleY = progress
                            }
                            // The fourth item fades and shrinks out as the new first item grows
                            // in, so at most three stay visible.
                            3 -> {
                                // 自身 向左平移 将消失
                                layoutDecoratedWithMargins(view, -15 * (i - 1), 0, -15 * (i - 1) + 0, 0)
                                view.alpha = 1f - progress
                                view.scaleX = 1f - progress
                                view.scaleY = 1f - progress
                            }
                            else -> {
                                // 自身 向左平移 1个位置
                                layoutDecoratedWithMargins(view, -15 * (i - 1) + (progress * -15).toInt(), 0, -15 * (i - 1) + (progress * -15).toInt() + 0, 0)
                                resetView(view)
                            }
                        }
                    }
                }
                // Removal animation: items before animPosition stay fixed and the item at
                // animPosition scales with progress, which runs from 1 down to 0.
                2 -> {
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when {
                            i < animPosition -> {
                                layoutDecoratedWithMargins(view, -15 * i, 0, -15 * i + 0, 0)
                                resetView(view)
                            }
                            i == animPosition -> {
                                layoutDecoratedWithMargins(view, -15 * i, 0, -15 * i + 0, 0)

                                view.alpha = progress
                                view.scaleX = progress
                                view.scaleY = progress
                            }
                            // Reached only when animPosition is below 3. The fourth item grows
                            // back in as 1 - progress, taking the freed slot.
                            i == 3 -> {
                                layoutDecoratedWithMargins(view, -15 * (i - 1), 0, -15 * (i - 1) + 0, 0)

                                view.alpha = 1f - progress
                                view.scaleX = 1f - progress
                                view.scaleY = 1f - progress
                            }
                            else -> {
                                // Items after the removed one shift right toward their earlier
                                // slot. At progress 1 the extra term is 0, so item 2 sits at -30,
                                // and at progress 0 it sits at -15.
                                layoutDecoratedWithMargins(view, (-15 * i + (progress - 1) * -15).toInt(), 0, (0 + -15 * i + (progress - 1) * -15).toInt(), 0)
                                resetView(view)
                            }
                        }
                    }
                }
                else -> {
                    // Resting layout: three visible items at offsets 0, -15 and -30. A fourth
                    // item, when present, is laid out but kept invisible at scale 0.
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when (i) {
                            0 -> {
                                layoutDecoratedWithMargins(view, 0 * i, 0, 0 * (i + 1), 0)
                                resetView(view)
                            }
                            3 -> {
                                layoutDecoratedWithMargins(view, -15 * (i - 1), 0, -15 * (i - 1) + 0, 0)

                                view.alpha = 0f
                                view.scaleX = 0f
                                view.scaleY = 0f
                            }
                            else -> {
                                layoutDecoratedWithMargins(view, -15 * i, 0, -15 * i + 0, 0)
                                resetView(view)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only operations 1 and 2 start an animator. Any other value just changes mode and position
     * for the next layout.
     */
    fun startAnimation(operation: Int, position: Int) {
        this.mode = operation
        animPosition = position
        when (operation) {
            1 -> {
                val fadeAnim = ValueAnimator.ofFloat(0f, 1f)
                fadeAnim.interpolator = LinearInterpolator()
                fadeAnim.addUpdateListener(RtePortraitAnimatorListener2(this))
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
            2 -> {
                // Runs from 1 to 0 so progress reaching exactly 0 marks the end, which
                // RtePortraitAnimatorListener relies on.
                val fadeAnim = ValueAnimator.ofFloat(1f, 0f)
                fadeAnim.interpolator = LinearInterpolator()
                fadeAnim.addUpdateListener(RtePortraitAnimatorListener(this))
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
        }
    }

    /**
     * The stack is fixed in place, so horizontal scrolling is turned off.
     */
    override fun canScrollHorizontally() = false

    interface RtePortraitCallback {
        fun remove(position: Int)
        fun onAnimationEnd()
    }
}
