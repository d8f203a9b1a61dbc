/*
 * Puts the last user in portraits back into the portrait adapter's list, then starts the mode-2
 * animation of RtePortraitLayoutManager on it, which shrinks that slot away. Any open popup is
 * dismissed first, and updatePortraitMore gets only the UserInfo entries of extras.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo
import app.log2.LogRouter

class PortraitChangeRunnable(private val fragment: NoteRtePortraitFragment,
                             private val portraits: List<UserInfo>,
                             private val previousPortraits: List<UserInfo>,
                             private val extras: List<*>) : Runnable {

    override fun run() {
        val popupWindow = fragment.popupWindow
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        // portraits must not be empty, or last() throws NoSuchElementException.
        val userInfo = portraits.last()
        // The user goes back to its old index when that index lies inside the list, and otherwise
        // to the end. For example, old index 5 in a 3-item list appends.
        if (previousPortraits.indexOf(userInfo) < fragment.portraitAdapter.userList.size) {
            fragment.portraitAdapter.userList.add(previousPortraits.indexOf(userInfo), userInfo)
        } else {
            fragment.portraitAdapter.userList.add(userInfo)
        }
        // Looked up again because the user may have been appended rather than inserted.
        val removePosition = fragment.portraitAdapter.userList.indexOf(userInfo)
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### AwarenessChangeEvent changePortraits removePosition == $removePosition")
        }
        fragment.layoutManager.startAnimation(2, removePosition)
        fragment.updatePortraitMore(extras.filterIsInstance<UserInfo>())
    }
}
