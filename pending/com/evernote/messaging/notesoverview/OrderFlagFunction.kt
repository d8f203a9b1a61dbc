package com.evernote.messaging.notesoverview

/**
 * Pulls the reverse flag out of an order.
 */
object OrderFlagFunction : wi.j_2<MessageAttachmentGroupOrder, Boolean> {

    override fun apply(order: MessageAttachmentGroupOrder) = order.reverse
}
