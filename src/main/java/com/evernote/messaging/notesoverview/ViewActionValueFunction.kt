/*
 * Maps a ChangeOrderType action to its sort order type for Rx streams.
 */
package com.evernote.messaging.notesoverview

object ViewActionValueFunction : io.reactivex.functions.Function<SharedWithMeAction.ChangeOrderType, MessageAttachmentGroup.SortOrder> {

    override fun apply(o: SharedWithMeAction.ChangeOrderType) = o.orderType
}
