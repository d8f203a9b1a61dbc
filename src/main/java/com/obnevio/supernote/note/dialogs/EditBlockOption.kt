package com.obnevio.supernote.note.dialogs

import com.obnevio.oldEverTask.R

/**
 * Switches the note into editing. Shown checked while the note is already being edited.
 */
object EditBlockOption : SuperNoteOption(R.string.edit, { fragment, _, _, _ ->
    fragment?.startEditing(null, false)
}) {
    override fun updateState(editing: Boolean) {
        checked = editing
    }
}
