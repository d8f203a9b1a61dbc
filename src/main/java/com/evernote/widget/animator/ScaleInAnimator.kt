/*
 * Animates added items growing from zero scale and full transparency up to normal size, and
 * removed items shrinking back to zero. resetInvisible sets the start state that the add animation
 * grows from. Listeners from BaseItemAnimator report when each animation ends.
 */
package com.evernote.widget.animator

import androidx.recyclerview.widget.RecyclerView

open class ScaleInAnimator : BaseItemAnimator() {
    override fun animateAddImpl(
    holder: RecyclerView.ViewHolder
  ) {
        // inside apply, interpolator is the view animator's own one
        holder.itemView.animate().apply {
                scaleX(1f)
                scaleY(1f)
                alpha(1f)
                // addDuration and removeDuration are durations set on the item animator, so
                // callers can tune each of them separately.
                setDuration(addDuration)
                setInterpolator(interpolator)
                setListener(AddAnimationListener(holder))
                // Start is called explicitly so the animation begins now and is not left to the
                // next frame.
                start()
        }
    }

    override fun animateRemoveImpl(
    holder: RecyclerView.ViewHolder
  ) {
        // inside apply, interpolator is the view animator's own one
        holder.itemView.animate().apply {
                scaleX(0f)
                scaleY(0f)
                alpha(0f)
                setDuration(removeDuration)
                setInterpolator(interpolator)
                setListener(RemoveAnimationListener(holder))
                start()
        }
    }

    override fun resetInvisible(
    holder: RecyclerView.ViewHolder
  ) {
        holder.itemView.apply {
            // The add animation runs from exactly these values to 1, so a view that is not reset
            // here would not visibly scale in.
            scaleX = 0f
            scaleY = 0f
            alpha = 0f
        }
    }
}
