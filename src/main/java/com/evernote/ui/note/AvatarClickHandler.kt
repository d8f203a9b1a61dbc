/*
 * Handles a tap on an avatar item: it hides the soft keyboard, opens a portrait popup built from
 * the fragment's portrait container and the adapter's current user list, then logs an analytics
 * event.
 */
package com.evernote.ui.note

import com.evernote.client.tracker.Tracker2
import com.evernote.util.KeyboardUtils
import com.evernote.widget.PortraitPopupWindowUtil

internal class AvatarClickHandler(private val fragment: NoteRtePortraitFragment) :
    RtePortraitAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        //弹窗
        KeyboardUtils.hideKeyboardFromActivity(fragment.mActivity)
        // The popup is kept on the fragment so the refresh runnables can dismiss it later; the
        // tapped position is not used.
        fragment.popupWindow = PortraitPopupWindowUtil.createPortraitPopup(
            fragment.requireContext(),
            fragment.portraitContainer,
            fragment.portraitAdapter.userList
        )
        Tracker2.trackEvent(
            "RTE",
            "show_avatar_window",
            "",
            "note_id=${fragment.noteGuid},user_id=${fragment.account.userId()}"
        )
    }
}
