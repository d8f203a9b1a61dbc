/*
 * Declares hooks for RecyclerView holder add and remove animations. Each has a starting call and
 * an animate call that reports through the given AnimatorListener.
 */
package app.recycler

import android.animation.Animator

import androidx.recyclerview.widget.RecyclerView

internal interface RecyclerAnimationCallbacks {

    fun onAddStarting(holder: RecyclerView.ViewHolder)

    fun animateAdd(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)

    fun onRemoveStarting(holder: RecyclerView.ViewHolder)

    fun animateRemove(holder: RecyclerView.ViewHolder, listener: Animator.AnimatorListener)

}
