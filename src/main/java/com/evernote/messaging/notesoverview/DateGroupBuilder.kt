/*
 * Groups shared items by the year and month in which they were sent.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import java.text.SimpleDateFormat
import java.util.Locale

internal class DateGroupBuilder(util: MessageUtil) : NoteGroupBuilder(util) {
    /**
     * The pattern keeps only year and month, plus a trailing space, in the default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月 ", Locale.getDefault())

    override fun groupKey(item: SharedWithMeItem, key: String): String? {
        // The key is sentAt as text, parsed back to a long, so every item from one month gets the
        // same group key.
        return dateFormat.format(key.toLong())
    }

    override fun itemKey(item: SharedWithMeItem) = item.getSentAt().toString()
}
