/*
 * Lays out up to four overlapping portrait views in a horizontal row and animates them through a
 * progress value. startAnimation sets mode and animPosition, then runs a 1000 ms animator whose
 * listener writes progress and calls requestLayout each frame. On every pass onLayoutChildren
 * recycles all children and rebuilds them from mode and progress, so the field values alone decide
 * positions, alpha and scale. At the end of a removal, RtePortraitAnimatorListener calls
 * listener.remove and sets mode back to 3.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RtePortraitLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * Animation fraction from 0 to 1, written by RtePortraitAnimatorListener each frame in mode 2.
     */
    internal var progress = 0f
    /**
     * Adapter position that shrinks away in mode 2 and is passed to listener.remove when progress
     * reaches 0.
     */
    internal var animPosition = 0
    /**
     * 1 selects the grow-in layout, 2 the shrink-out layout, and any other value (3 by default)
     * the resting layout.
     */
    internal var mode = 3
    /**
     * When null, the end of the mode-2 animation skips the remove call.
     */
    var listener: RtePortraitCallback? = null
    /** Width and height of one portrait, 24 dp, and the step from one portrait to the next. */
    private val size = (24 * context.resources.displayMetrics.density).toInt()
    /**
     * Portraits overlap by 15 px. For example, at density 2, size is 48 and offset is 33, so the
     * slots start at 0, 33 and 66.
     */
    private val offset = size - 15

    /**
     * Undoes alpha and scale left on a recycled view by an earlier animated frame.
     */
    private fun resetView(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    private fun measureView(view: View) {
        // Views are measured to the portrait size in both axes with EXACTLY, whatever their own
        // layout params say.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
    }

    /**
     * Wrap-content is only a default, since measureView forces every child to size × size.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Runs only on the real layout pass with at least one item. With zero items or during
        // pre-layout, nothing is removed or added.
        if (state.itemCount != 0 && !state.isPreLayout) {
            // Every pass rebuilds from scratch, so each requestLayout from the animator fully
            // repositions the children.
            removeAndRecycleAllViews(recycler)
            when (mode) {
                // Insert animation: item 0 grows in with progress while items 1 and 2 slide right
                // by up to one step (offset). For example, at progress 0.5 item 2 sits at
                // offset * 1 + offset / 2.
                1 -> {
                    // At most four items are laid out: three visible slots and a fourth that fades
                    // in or out at the third slot.
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when (i) {
                            0 -> {
                                // Item 0 is re-measured to the current fraction. For example, size
                                // 48 at progress 0.5 gives a 24 × 24 view at (0,0)–(24,24).
                                view.measure(
                                    View.MeasureSpec.makeMeasureSpec((progress * size).toInt(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec((progress * size).toInt(), View.MeasureSpec.EXACTLY))
                                layoutDecoratedWithMargins(view, size * i, 0, (progress * size + size * i).toInt(), (progress * size).toInt())
                                view.alpha = progress
                                view.scaleX = progress
                                view.scaleY = progress
                            }
                            3 -> {
                                // 自身 向左平移 将消失
                                layoutDecoratedWithMargins(view, offset * (i - 1), 0, offset * (i - 1) + size, size)
                                view.alpha = 1f - progress
                                view.scaleX = 1f - progress
                                view.scaleY = 1f - progress
                            }
                            else -> {
                                // 自身 向右平移 1个位置
                                layoutDecoratedWithMargins(view, offset * (i - 1) + (progress * offset).toInt(), 0, offset * (i - 1) + (progress * offset).toInt() + size, size)
                                resetView(view)
                            }
                        }
                    }
                }
                // Shrink-out layout, in which progress falls from 1 to 0. For example, with
                // animPosition 1 at progress 0.5, item 0 sits at 0, item 1 sits at offset at half
                // scale, item 2 sits at 1.5 × offset, and item 3 sits at 2 × offset with alpha
                // 0.5.
                2 -> {
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when {
                            // Items before the animated one stay in their resting slots.
                            i < animPosition -> {
                                layoutDecoratedWithMargins(view, offset * i, 0, offset * i + size, size)
                                resetView(view)
                            }
                            // This check comes before the i == 3 check, so when animPosition is 3
                            // the fourth item shrinks instead of growing.
                            i == animPosition -> {
                                layoutDecoratedWithMargins(view, offset * i, 0, offset * i + size, size)

                                view.alpha = progress
                                view.scaleX = progress
                                view.scaleY = progress
                            }
                            // Since progress falls here, 1 - progress rises, so the fourth item
                            // grows into the third slot as the removed one disappears.
                            i == 3 -> {
                                layoutDecoratedWithMargins(view, offset * (i - 1), 0, offset * (i - 1) + size, size)

                                view.alpha = 1f - progress
                                view.scaleX = 1f - progress
                                view.scaleY = 1f - progress
                            }
                            else -> {
                                // Items after the removed one shift left toward their earlier
                                // slot. At progress 1 the extra term is 0, so item 2 sits at
                                // offset * 2, and at progress 0 it sits at offset.
                                layoutDecoratedWithMargins(view, (offset * i + (progress - 1) * offset).toInt(), 0, (size + offset * i + (progress - 1) * offset).toInt(), size)
                                resetView(view)
                            }
                        }
                    }
                }
                else -> {
                    // Resting layout: three visible items at 0, offset and offset * 2. A fourth
                    // item, when present, is laid out but kept invisible at scale 0.
                    val count = if (itemCount > 4) 4 else itemCount
                    for (i in 0 until count) {
                        val view = recycler.getViewForPosition(i)
                        addView(view)
                        measureView(view)
                        when (i) {
                            0 -> {
                                layoutDecoratedWithMargins(view, size * i, 0, size * (i + 1), size)
                                resetView(view)
                            }
                            3 -> {
                                layoutDecoratedWithMargins(view, offset * (i - 1), 0, offset * (i - 1) + size, size)

                                view.alpha = 0f
                                view.scaleX = 0f
                                view.scaleY = 0f
                            }
                            else -> {
                                layoutDecoratedWithMargins(view, offset * i, 0, offset * i + size, size)
                                resetView(view)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Mode and position are set before the animator starts, so the first frame already uses them.
     * Operation 1 animates 0 to 1 with RtePortraitAnimatorListener2, and operation 2 animates 1 to
     * 0 with RtePortraitAnimatorListener, both linear over 1000 ms. Any other operation starts no
     * animator and leaves the next layout pass in the resting branch.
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
                val fadeAnim = ValueAnimator.ofFloat(1f, 0f)
                fadeAnim.interpolator = LinearInterpolator()
                fadeAnim.addUpdateListener(RtePortraitAnimatorListener(this))
                fadeAnim.duration = 1000
                fadeAnim.start()
            }
        }
    }

    /**
     * Positions are set by hand along x, so horizontal scrolling is turned off.
     */
    override fun canScrollHorizontally() = false

    /**
     * remove is called by RtePortraitAnimatorListener with animPosition when a mode-2 animation
     * reaches progress 0.
     */
    interface RtePortraitCallback {
        fun remove(position: Int)
        fun onAnimationEnd()
    }
}
