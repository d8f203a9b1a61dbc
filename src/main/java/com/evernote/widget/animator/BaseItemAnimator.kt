/*
 * Queues work in four pending lists while RecyclerView calls animateRemove, animateAdd,
 * animateMove and animateChange, then starts it all in runPendingAnimations. A started holder
 * moves into the matching running list until its listener's end callback removes it. isRunning
 * reads all eight lists, and dispatchFinishedWhenDone reports completion only once every list is
 * empty. endAnimation and endAnimations end queued work at once: they reset the views and dispatch
 * the finish events. The companion gives code outside the class access to the private running move
 * and change lists.
 */
package com.evernote.widget.animator

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * An item animator whose adds and removes a subclass draws (animateAddImpl, animateRemoveImpl,
 * resetInvisible); moves slide the row and changes cross-fade the old and new rows. Pending
 * work runs on runPendingAnimations: removes first, then moves and changes, then adds.
 */
abstract class BaseItemAnimator : SimpleItemAnimator() {

    /**
     * Filled between layout passes by the animate* calls; emptied by runPendingAnimations or by
     * endAnimation and endAnimations.
     */
    private val pendingRemovals = ArrayList<RecyclerView.ViewHolder>()
    private val pendingAdditions = ArrayList<RecyclerView.ViewHolder>()
    private val pendingMoves = ArrayList<MoveInfo>()
    private val pendingChanges = ArrayList<ChangeInfo>()

    /**
     * A holder stays here from its start until its listener removes it; while any list is
     * non-empty, isRunning returns true.
     */
    private val addAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val removeAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    private val changeAnimations = ArrayList<RecyclerView.ViewHolder>()

    private class MoveInfo(val holder: RecyclerView.ViewHolder, val fromX: Int, val fromY: Int, val toX: Int, val toY: Int)

    /**
     * Holders are nullable because endAnimation nulls whichever side it ends early; the entry is
     * dropped once both sides are null.
     */
    class ChangeInfo(
        var oldHolder: RecyclerView.ViewHolder?,
        var newHolder: RecyclerView.ViewHolder?,
        val fromX: Int,
        val fromY: Int,
        val toX: Int,
        val toY: Int
    )

    /** Animator listener whose callbacks do nothing until overridden. */
    open class SimpleAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    protected abstract fun animateAddImpl(holder: RecyclerView.ViewHolder)

    protected abstract fun animateRemoveImpl(holder: RecyclerView.ViewHolder)

    /** Puts an added row in the state its add animation starts from. */
    protected abstract fun resetInvisible(holder: RecyclerView.ViewHolder)

    /**
     * Cancel only resets the view; the finish dispatch and list removal happen in onAnimationEnd.
     */
    protected inner class AddAnimationListener(private val holder: RecyclerView.ViewHolder) : SimpleAnimatorListener() {
        override fun onAnimationStart(animation: Animator) {
            dispatchAddStarting(holder)
        }

        override fun onAnimationCancel(animation: Animator) {
            clear(holder.itemView)
        }

        override fun onAnimationEnd(animation: Animator) {
            clear(holder.itemView)
            dispatchAddFinished(holder)
            // Removed before the done check so that the last add to end lets isRunning turn false.
            addAnimations.remove(holder)
            dispatchFinishedWhenDone(this@BaseItemAnimator)
        }
    }

    protected inner class RemoveAnimationListener(private val holder: RecyclerView.ViewHolder) : SimpleAnimatorListener() {
        override fun onAnimationStart(animation: Animator) {
            dispatchRemoveStarting(holder)
        }

        override fun onAnimationCancel(animation: Animator) {
            clear(holder.itemView)
        }

        override fun onAnimationEnd(animation: Animator) {
            clear(holder.itemView)
            dispatchRemoveFinished(holder)
            removeAnimations.remove(holder)
            dispatchFinishedWhenDone(this@BaseItemAnimator)
        }
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
        // Ending any earlier animation on this holder first keeps it from being both running and
        // pending.
        endAnimation(holder)
        pendingRemovals.add(holder)
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        // The row is put in its starting state now, so it does not show at its final state before
        // runPendingAnimations.
        resetInvisible(holder)
        pendingAdditions.add(holder)
        return true
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // The current translation is read before endAnimation, which zeroes it for a pending move.
        // A move interrupted midway then continues from where the row is drawn. Example: fromX 100
        // and translationX -20 give startX 80; with toX 200, deltaX is 120 and translationX
        // becomes -120, so the row stays drawn at 80.
        val startX = fromX + view.translationX.toInt()
        val startY = fromY + view.translationY.toInt()
        endAnimation(holder)
        val deltaX = toX - startX
        val deltaY = toY - startY
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder)
            // False tells RecyclerView that no animation was queued for this holder.
            return false
        }
        if (deltaX != 0) view.translationX = -deltaX.toFloat()
        if (deltaY != 0) view.translationY = -deltaY.toFloat()
        pendingMoves.add(MoveInfo(holder, startX, startY, toX, toY))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        if (oldHolder === newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY)
        }
        // endAnimation clears these values, so they are saved and restored; the old row then fades
        // from where it is drawn.
        val prevTranslationX = oldHolder.itemView.translationX
        val prevTranslationY = oldHolder.itemView.translationY
        val prevAlpha = oldHolder.itemView.alpha
        endAnimation(oldHolder)
        oldHolder.itemView.translationX = prevTranslationX
        oldHolder.itemView.translationY = prevTranslationY
        oldHolder.itemView.alpha = prevAlpha
        if (newHolder != null) {
            endAnimation(newHolder)
            // Places the new row over the old one. Example: fromX 0, toX 50 and prevTranslationX 0
            // give -50; it then slides to 0 while alpha goes from 0 to 1.
            newHolder.itemView.translationX = -(toX - fromX - prevTranslationX)
            newHolder.itemView.translationY = -(toY - fromY - prevTranslationY)
            newHolder.itemView.alpha = 0f
        }
        pendingChanges.add(ChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY))
        return true
    }

    override fun runPendingAnimations() {
        // The pending lists are copied and cleared before anything starts, so the loops walk lists
        // that calls made during them cannot change.
        val removals = ArrayList(pendingRemovals)
        val moves = ArrayList(pendingMoves)
        val changes = ArrayList(pendingChanges)
        val additions = ArrayList(pendingAdditions)
        pendingRemovals.clear()
        pendingMoves.clear()
        pendingChanges.clear()
        pendingAdditions.clear()
        for (holder in removals) {
            // Added before the subclass starts it, so isRunning is already true when its listener
            // fires.
            removeAnimations.add(holder)
            animateRemoveImpl(holder)
        }
        for (move in moves) {
            animateMoveImpl(move)
        }
        for (change in changes) {
            animateChangeImpl(change)
        }
        for (holder in additions) {
            addAnimations.add(holder)
            animateAddImpl(holder)
        }
    }

    private fun animateMoveImpl(move: MoveInfo) {
        val holder = move.holder
        val view = holder.itemView
        val deltaX = move.toX - move.fromX
        val deltaY = move.toY - move.fromY
        // Animating translation back to 0 undoes the offset that animateMove set. The later
        // view.animate() returns the view's same animator, so the duration applies to these
        // translations too.
        if (deltaX != 0) view.animate().translationX(0f)
        if (deltaY != 0) view.animate().translationY(0f)
        moveAnimations.add(holder)
        val animation = view.animate()
        animation.setDuration(moveDuration).setListener(MoveListener(this, holder, deltaX, view, deltaY, animation)).start()
    }

    private fun animateChangeImpl(change: ChangeInfo) {
        val oldHolder = change.oldHolder
        val newHolder = change.newHolder
        if (oldHolder != null) {
            val view = oldHolder.itemView
            // The old row moves by the full layout delta while fading out; the new row returns
            // from its offset to 0 while fading in.
            val animation = view.animate().setDuration(changeDuration)
            changeAnimations.add(oldHolder)
            animation.translationX((change.toX - change.fromX).toFloat())
            animation.translationY((change.toY - change.fromY).toFloat())
            animation.alpha(0f).setListener(ChangeOldListener(this, change, animation, view)).start()
        }
        if (newHolder != null) {
            val view = newHolder.itemView
            val animation = view.animate()
            changeAnimations.add(newHolder)
            animation.translationX(0f).translationY(0f).setDuration(changeDuration).alpha(1f)
                .setListener(ChangeNewListener(this, change, animation, view)).start()
        }
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        val view = item.itemView
        // Stops the view's running property animation before any queued work for this holder is
        // ended.
        view.animate().cancel()
        // Walked backwards so that removeAt does not shift entries not yet visited.
        for (i in pendingMoves.indices.reversed()) {
            if (pendingMoves[i].holder === item) {
                view.translationX = 0f
                view.translationY = 0f
                dispatchMoveFinished(item)
                pendingMoves.removeAt(i)
            }
        }
        for (i in pendingChanges.indices.reversed()) {
            val change = pendingChanges[i]
            if (change.oldHolder === item) {
                clear(view)
                // The boolean marks the old holder (true) apart from the new one (false).
                dispatchChangeFinished(item, true)
                change.oldHolder = null
            }
            if (change.newHolder === item) {
                clear(view)
                dispatchChangeFinished(item, false)
                change.newHolder = null
            }
            if (change.oldHolder == null && change.newHolder == null) {
                pendingChanges.removeAt(i)
            }
        }
        // remove returns true only if the holder was queued, so a finish is dispatched only for
        // queued work.
        if (pendingRemovals.remove(item)) {
            clear(view)
            dispatchRemoveFinished(item)
        }
        if (pendingAdditions.remove(item)) {
            clear(view)
            dispatchAddFinished(item)
        }
        dispatchFinishedWhenDone(this)
    }

    override fun endAnimations() {
        // Copies are iterated so that the originals can be cleared right after.
        for (move in ArrayList(pendingMoves)) {
            move.holder.itemView.translationX = 0f
            move.holder.itemView.translationY = 0f
            dispatchMoveFinished(move.holder)
        }
        pendingMoves.clear()
        for (holder in ArrayList(pendingRemovals)) {
            dispatchRemoveFinished(holder)
        }
        pendingRemovals.clear()
        for (holder in ArrayList(pendingAdditions)) {
            clear(holder.itemView)
            dispatchAddFinished(holder)
        }
        pendingAdditions.clear()
        for (change in ArrayList(pendingChanges)) {
            change.oldHolder?.let { clear(it.itemView); dispatchChangeFinished(it, true) }
            change.newHolder?.let { clear(it.itemView); dispatchChangeFinished(it, false) }
        }
        pendingChanges.clear()
        // Running animations are only cancelled here; for adds and removes, their listeners reset
        // the views and take the holders off these lists.
        for (running in listOf(removeAnimations, moveAnimations, addAnimations, changeAnimations)) {
            for (holder in ArrayList(running)) {
                holder.itemView.animate().cancel()
            }
        }
        // Dispatched without checking isRunning, unlike dispatchFinishedWhenDone.
        dispatchAnimationsFinished()
    }

    override fun isRunning(): Boolean {
        return pendingAdditions.isNotEmpty() || pendingChanges.isNotEmpty() || pendingMoves.isNotEmpty() ||
            pendingRemovals.isNotEmpty() || moveAnimations.isNotEmpty() || removeAnimations.isNotEmpty() ||
            addAnimations.isNotEmpty() || changeAnimations.isNotEmpty()
    }

    private fun clear(view: View) {
        // Resets every property these animations or a subclass's may change, so a recycled row is
        // drawn plainly.
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.translationX = 0f
        view.translationY = 0f
    }

    companion object {
        @JvmStatic
        fun getChangeAnimations(animator: BaseItemAnimator): ArrayList<RecyclerView.ViewHolder> = animator.changeAnimations

        @JvmStatic
        fun getMoveAnimations(animator: BaseItemAnimator): ArrayList<RecyclerView.ViewHolder> = animator.moveAnimations

        /** Tells the RecyclerView that all animations ended, once none is pending or running. */
        @JvmStatic
        fun dispatchFinishedWhenDone(animator: BaseItemAnimator) {
            // Called after each removal from a running list, so only the last animation to end
            // reports the finish.
            if (!animator.isRunning()) {
                animator.dispatchAnimationsFinished()
            }
        }
    }
}
