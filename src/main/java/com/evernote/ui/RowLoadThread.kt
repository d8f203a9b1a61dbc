/*
 * Calls loader.noteListUpdated on a background thread with the cursor, old position and text, then
 * posts RowLoadPostRunnable with the returned index to the UI thread; a result of -1 posts
 * nothing.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteCursorList

internal class RowLoadThread(internal val fragment: NoteListFragment, private val loader: NoteListFragment.RowLoader,
                             internal val cursor: NoteCursorList, internal val position: Int, private val text: String?,
                             internal val inTop: Boolean) : Thread() {

    override fun run() {
        val newPosition = loader.noteListUpdated(cursor, position, text)
        if (newPosition == -1) {
            return
        }

        fragment.mActivity.runOnUiThread(RowLoadPostRunnable(this, newPosition))
    }
}
