/*
 * Immutable snapshot of senders and show-all button visibility; EMPTY has no senders and hides the
 * button.
 */
package app.quavavio

import com.evernote.messaging.notesoverview.AttachmentSender

data class SharedWithMeFilterState(
    val attachmentSenders: List<AttachmentSender>,
    val showShowAllButton: Boolean
) {
  companion object {
    val EMPTY = SharedWithMeFilterState(emptyList(), false)
  }
}
