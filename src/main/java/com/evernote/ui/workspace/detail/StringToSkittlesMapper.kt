/*
 * Wraps each incoming title string in a NewNoteItem command, paired with the NoteType fixed at
 * construction.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.skittles.NoteType
import io.reactivex.functions.Function

internal class StringToSkittlesMapper(private val skittlesContext: NoteType) : Function<String, WorkspaceDetailState.Command> {
    override fun apply(title: String) = WorkspaceDetailState.Command.NewNoteItem(title, skittlesContext)
}
