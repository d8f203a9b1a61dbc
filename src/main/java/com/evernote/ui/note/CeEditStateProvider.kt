package com.evernote.ui.note

import editstate.EditStateProvider

/** The CE note screen's edit state, read from its two flags (see CeNoteFragment). */
internal class CeEditStateProvider(private val fragment: CeNoteFragment) : EditStateProvider {
    override fun isInEditMode(): Boolean = fragment.isInEditMode()

    override fun isUserEditing(): Boolean = fragment.isUserEditing()
}
