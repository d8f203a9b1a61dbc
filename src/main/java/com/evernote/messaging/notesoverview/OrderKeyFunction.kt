/*
 * Extracts the sort type from an order for use in Rx mapping chains.
 */
package com.evernote.messaging.notesoverview

object OrderKeyFunction : io.reactivex.functions.Function<MessageAttachmentGroupOrder, MessageAttachmentGroup.SortOrder> {

    override fun apply(order: MessageAttachmentGroupOrder) = order.orderType
}
