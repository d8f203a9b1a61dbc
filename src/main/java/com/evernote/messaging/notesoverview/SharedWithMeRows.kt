package com.evernote.messaging.notesoverview

import app.message.AttachmentType
import com.evernote.messaging.SharedWithMeItem

/**
 * Row kinds of the shared-with-me list: each group shows a header row followed by one row per
 * item, so a group takes [MessageAttachmentGroup.count] rows.
 */
enum class SharedWithMeViewType {
    HEADER, NOTE, NOTEBOOK
}

/**
 * Maps a list position across the groups to the header or item shown there.
 */
object SharedWithMeRows {

    private inline fun <T> at(groups: List<MessageAttachmentGroup>, position: Int, row: (MessageAttachmentGroup, Int) -> T): T? {
        var i = position
        for (group in groups) {
            if (i < group.count) {
                return row(group, i)
            }
            i -= group.count
        }
        return null
    }

    /** The item at the position, or null for a header row. */
    fun item(groups: List<MessageAttachmentGroup>, position: Int): SharedWithMeItem? =
        at(groups, position) { group, i -> if (i == 0) null else group.items[i - 1] }

    /** The group title at a header row, or null for an item row. */
    fun header(groups: List<MessageAttachmentGroup>, position: Int): String? =
        at(groups, position) { group, i -> if (i == 0) group.title else null }

    fun viewType(groups: List<MessageAttachmentGroup>, position: Int): SharedWithMeViewType {
        val item = item(groups, position) ?: return SharedWithMeViewType.HEADER
        return if (item.getType() == AttachmentType.NOTEBOOK) SharedWithMeViewType.NOTEBOOK else SharedWithMeViewType.NOTE
    }
}
