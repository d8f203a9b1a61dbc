/*
 * Sorts groups by key, ignoring case, but puts any key starting with the label, also ignoring
 * case, after all the others.
 */
package com.evernote.messaging.notesoverview

import java.util.Comparator

class TextMatchComparator(private val label: String) : Comparator<MessageAttachmentGroup> {

    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        val key = o1.key
        val keyStartsWithLabel = key.startsWith(label, true)
        val nextKeyStartsWithLabel = o2.key.startsWith(label, true)
        // For example, with the label "Other users", comparing "Other users" with "Alice" gives 1,
        // and two label keys compare as equal.
        return if (keyStartsWithLabel && nextKeyStartsWithLabel)
            0
        else if (keyStartsWithLabel)
            1
        else if (nextKeyStartsWithLabel)
            -1
        else
            key.compareTo(o2.key, true)
    }
}
