/*
 * Picks a NoteGroupBuilder from the order's sort type and returns that builder's grouped list of
 * shared items.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

class CardHandler(private val context: Context, private val queryHelper: MessageUtil) {

    fun group(filterText:String, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.ShareFilterItem): List<MessageAttachmentGroup> {
        // TITLE groups by note versus notebook, USER by contact name, and DATE_SHARED by year and
        // month sent. A fresh builder is made on each call, so no state carries over between
        // calls.
        var noteGroupBuilder =
            when (order.orderType) {
                MessageAttachmentGroup.SortOrder.TITLE -> NoteTypeGroupBuilder(context, queryHelper)
                MessageAttachmentGroup.SortOrder.USER -> OtherUsersGroupBuilder(context, queryHelper)
                MessageAttachmentGroup.SortOrder.DATE_SHARED -> DateGroupBuilder(queryHelper)
            }
        return noteGroupBuilder.groupNotes(filterText, order, filterItem)
    }
}
