package attachment

import android.os.Bundle
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder

/**
 * The sort order of the shared-with-me list as handed to and back from the sort dialog.
 */
private const val KEY_GROUP_ORDER = "MessageAttachmentGroupOrder"

fun Bundle.setMessageAttachmentGroupOrder(order: MessageAttachmentGroupOrder) {
    putParcelable(KEY_GROUP_ORDER, order)
}

/** The stored order, or the default order when none was stored. */
fun Bundle.getMessageAttachmentGroupOrder(): MessageAttachmentGroupOrder =
    getParcelable(KEY_GROUP_ORDER) ?: MessageAttachmentGroupOrder.DEFAULT
