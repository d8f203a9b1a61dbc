/*
 * Holds one titled group of shared items, plus the sort orders that are offered.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem

data class MessageAttachmentGroup(val items: List<SharedWithMeItem>, val key: String, val title: String) {

    /**
     * count is items.size plus one, so three items give 4.
     */
    val count = items.size + 1

    enum class SortOrder(val gaLabel: String) {
        DATE_SHARED("share_date"), TITLE("title"), USER("shared_by")
    }
}
