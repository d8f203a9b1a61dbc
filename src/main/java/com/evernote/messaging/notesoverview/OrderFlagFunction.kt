/*
 * Extracts the reverse flag from a sort order for Rx mapping.
 */
package com.evernote.messaging.notesoverview

object OrderFlagFunction : io.reactivex.functions.Function<MessageAttachmentGroupOrder, Boolean> {

    override fun apply(order: MessageAttachmentGroupOrder) = order.reverse
}
