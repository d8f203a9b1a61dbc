package com.evernote.ui.workspace.detail

import com.evernote.ui.skittles.NoteType
import wi.j_2

class StringToSkittlesMapper(private val skittlesContext: NoteType) : j_2<String, WorkspaceDetailState.Command> {
    /**
     * Every title is paired with the same note type given at construction.
     */
    override fun apply(title: String) = WorkspaceDetailState.Command.NewNoteItem(title, skittlesContext)
}
