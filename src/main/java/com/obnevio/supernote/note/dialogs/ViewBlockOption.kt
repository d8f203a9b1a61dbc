package com.obnevio.supernote.note.dialogs

import com.obnevio.oldEverTask.R

/**
 * Leaves editing, so the note is only viewed. Shown checked while the note is not being edited.
 */
object ViewBlockOption : SuperNoteOption(R.string.view, { fragment, _, _, _ ->
    fragment?.resetEditState()
}) {
    override fun updateState(editing: Boolean) {
        checked = !editing
    }
}
