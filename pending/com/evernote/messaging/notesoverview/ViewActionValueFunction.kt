package com.evernote.messaging.notesoverview

/**
 * Pulls the requested sort type out of a ChangeOrderType action.
 */
object ViewActionValueFunction : wi.j_2<SharedWithMeAction.ChangeOrderType, MessageAttachmentGroup.SortOrder> {

    override fun apply(o: SharedWithMeAction.ChangeOrderType) = o.orderType
}
