/*
 * Closes any open avatar popup, puts the given users ahead of the current ones, drops duplicates,
 * then refreshes with the insert animation and updates the more indicator from the merged list.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

/**
 * 把新成员插到头像列表前面，去重后刷新列表
 */
internal class RefreshNoteListTask(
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
            val oldList = it.portraitAdapter.userList
            // The old list is changed in place first; distinct keeps the first equal entry, so [A,
            // B] plus new [B, C] becomes [B, C, A, B] and then [B, C, A].
            oldList.addAll(0, items)
            val newList = oldList.distinct()
            it.portraitAdapter.userList = newList.toMutableList()
            it.portraitAdapter.notifyDataSetChanged()
            // 动画类型1：新增item
            it.layoutManager.startAnimation(1, 0)
            it.updatePortraitMore(it.portraitAdapter.userList)
        }
    }
}
