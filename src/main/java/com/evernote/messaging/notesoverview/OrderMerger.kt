/*
 * An Rx reducer that combines the previous and the incoming sort order into the one to apply.
 */
package com.evernote.messaging.notesoverview

object OrderMerger :
        io.reactivex.functions.BiFunction<MessageAttachmentGroupOrder, MessageAttachmentGroupOrder, MessageAttachmentGroupOrder> {

    // Switching to another order type drops the reverse flag
    override fun apply(oldOrder: MessageAttachmentGroupOrder, newOrder: MessageAttachmentGroupOrder) =
            if (oldOrder.orderType != newOrder.orderType && newOrder.reverse)
                /**
                 * For example, old TITLE and new USER reversed gives USER not reversed, while
                 * keeping the same type keeps the new flag.
                 */
                newOrder.copy(reverse = false)
            else
                newOrder
}
