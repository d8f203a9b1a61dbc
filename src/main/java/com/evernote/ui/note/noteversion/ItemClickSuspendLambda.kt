/*
 * Forwards an item click to the adapter's listener with the position shifted down by one.
 */
package com.evernote.ui.note.noteversion

internal suspend fun HistoryListAdapter.notifyPositionClick(position: Int) {
    listener?.onPositionClick(position - 1)
}
