/*
 * Closes any open avatar popup, starts layout animation type 3 from zero, refreshes the adapter
 * and updates the more indicator.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

/**
 * 关闭弹窗，刷新列表并更新“更多”的显示
 */
internal class RefreshNoteListAfterPopup(
    private val fragment: NoteRtePortraitFragment,
    private val items: List<UserInfo>
) : Runnable {

    override fun run() {
        fragment.let {
            it.popupWindow?.run {
                if (isShowing) {
                    dismiss()
                }
            }
            it.layoutManager.startAnimation(3, 0)
            it.portraitAdapter.notifyDataSetChanged()
            // The adapter's list stays unchanged here; the given items only feed the more
            // indicator.
            it.updatePortraitMore(items)
        }
    }

}
