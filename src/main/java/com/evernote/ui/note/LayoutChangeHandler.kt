/*
 * Receives callbacks from the portrait layout manager and keeps the fragment's avatar adapter in
 * step: when an animation ends it refreshes every item and asks for a new layout, and on a removal
 * request it drops that user.
 */
package com.evernote.ui.note

import app.log2.LogRouter

internal class LayoutChangeHandler(private val fragment: NoteRtePortraitFragment) :
    RtePortraitLayoutManager.RtePortraitCallback {
    override fun onAnimationEnd() {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### AwarenessChangeEvent callback addFinish")
        }
        fragment.portraitAdapter.notifyDataSetChanged()
        fragment.portraitRecyclerView.requestLayout()
    }

    override fun remove(position: Int) {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### AwarenessChangeEvent callback position = $position")
        }
        // Positions past the end return early, so an empty list or a stale index changes nothing;
        // with 3 users, position 3 is ignored while 2 removes the last one.
        if (position > fragment.portraitAdapter.userList.size - 1) return
        fragment.portraitAdapter.userList.removeAt(position)
        fragment.portraitAdapter.notifyDataSetChanged()
    }
}
