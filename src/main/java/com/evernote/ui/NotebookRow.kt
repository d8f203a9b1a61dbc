/*
 * A mutable holder for one notebook row of the size dump, filled in by NotebookRowConverter.
 */
package com.evernote.ui

class NotebookRow(dumpSizesThread: DumpSizesThread) {
    var guid: String? = null
    var name: String? = null
    var size = 0L
}
