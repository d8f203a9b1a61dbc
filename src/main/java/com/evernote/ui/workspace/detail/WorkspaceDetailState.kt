/*
 * Holds one immutable snapshot of the workspace detail screen: workspace data, search results, a
 * pending Command, skittle flags and members. SearchResult merges its notebook and note lists into
 * one combined list. Command variants name the next thing the screen should do, and Empty means
 * nothing is pending.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.avatar.RecipientEntry
import com.evernote.ui.skittles.NoteType

data class WorkspaceDetailState(
    val workspaceDataObject: WorkspaceDataObject,
    val searchResult: SearchResult,
    val command: Command = Command.Empty,
    val skittleState: SkittleState,
    val members: List<RecipientEntry> = emptyList()
) {
    data class SearchResult(
        val inProgress: Boolean,
        val notebooks: List<NotebookWorkspaceItem>,
        val notes: List<NoteWorkspaceItem>,
        val error: String?
    ) {
        // Notebooks first, followed by notes
        private val items: MutableList<WorkspaceItem> = mutableListOf<WorkspaceItem>().apply {
            addAll(notebooks)
            addAll(notes)
        }
        /**
         * Exposes the merged list as read-only; because items is a body property, it is left out
         * of equals and hashCode, and copy() rebuilds it.
         */
        val allItems: List<WorkspaceItem> get() = items

        // The names the detail screen reads these values under.
        val isInProgress: Boolean get() = inProgress
        val notebookList: List<NotebookWorkspaceItem> get() = notebooks
        val noteList: List<NoteWorkspaceItem> get() = notes

        companion object {
            /**
             * Sets inProgress to true with no results or error, suiting a loading state before the
             * first search finishes.
             */
            val EMPTY = SearchResult(true, emptyList(), emptyList(), null)
        }
    }

    data class SkittleState(
        val skittleIsReady: Boolean,
        val skittleIsLocked: Boolean
    )

    sealed class Command {
        object Empty : Command()
        data class OpenItem(val intent: Intent?, val error: Throwable?) : Command() {
            init {
                // Requires exactly one of intent or error: both null or both set throws
                // IllegalArgumentException at construction.
                require((intent == null) xor (error == null)) { "Only one value should be non-null" }
            }
        }
        data class NewNoteItem(val notebookGuid: String?, val noteType: NoteType) : Command()
        data class OpenMemberList(val intent: Intent?) : Command()
        data class CreateNotebook(val workspace: String?): Command()
        data class CreateSpaceNativeLink(val url: String?): Command()
        data class CreateSpaceWebLink(val url: String?): Command()
        data class CloseWorkspace(val reason: String?): Command()
        object Dismiss : Command()
    }

}
