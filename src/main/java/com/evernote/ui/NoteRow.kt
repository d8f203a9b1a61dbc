/*
 * A mutable holder for one note row of the size dump, filled in by NoteRowConverter.
 */
package com.evernote.ui

class NoteRow(dumpSizesThread: DumpSizesThread) {
    var dirty = false
    var guid: String? = null
    var size = 0L
    var sizeDelta = 0L
    var title: String? = null
}
