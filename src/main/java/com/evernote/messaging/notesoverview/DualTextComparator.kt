/*
 * Orders groups so that any key starting with either label, ignoring case, comes before all other
 * keys. The remaining keys sort among themselves ignoring case.
 */
package com.evernote.messaging.notesoverview

import java.util.Comparator

class DualTextComparator(private val notesLabel: String, private val notebooksLabel: String) :
        Comparator<MessageAttachmentGroup> {

    /**
     * For example, with the labels "Notes" and "Notebooks", comparing "Notes" with "Alice" returns
     * -1. Comparing "Alice" with "bob" falls through to an ignore-case compare, which gives a
     * negative result.
     */
    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        val key = o1.key
        val keyStartsWithNotes = key.startsWith(notesLabel, true)
        val keyStartsWithNotebook = key.startsWith(notebooksLabel, true)
        val nextKeyStartsWithNotes = o2.key.startsWith(notesLabel, true)
        val nextKeyStartsWithNotebook = o2.key.startsWith(notebooksLabel, true)
        // Notes keys and notebooks keys all compare equal, so their relative order comes from the
        // stable sort.
        return if ((keyStartsWithNotes || keyStartsWithNotebook) && (nextKeyStartsWithNotes || nextKeyStartsWithNotebook))
            0
        else if (keyStartsWithNotes || keyStartsWithNotebook)
            -1
        else if (nextKeyStartsWithNotes || nextKeyStartsWithNotebook)
            1
        else
            key.compareTo(o2.key, true)
    }
}
