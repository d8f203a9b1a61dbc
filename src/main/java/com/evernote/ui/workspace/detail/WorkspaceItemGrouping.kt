package com.evernote.ui.workspace.detail

import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.skittles.NoteType
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

// How a space's items split into the detail screen's two lists: the notes of the space's backing
// notebook are shown as the space's notes, its other notebooks as its notebooks.

/** The backing notebook, whose notes are the space's own notes. */
internal object ItemEligibleFilter : Predicate<NotebookWorkspaceItem> {
    override fun test(item: NotebookWorkspaceItem): Boolean = item.isBackingNotebook
}

/** The space's other notebooks. */
internal object ItemNotEligibleFilter : Predicate<NotebookWorkspaceItem> {
    override fun test(item: NotebookWorkspaceItem): Boolean = !item.isBackingNotebook
}

/** Gathers the notes of each eligible notebook, in order, into one list. */
internal object NotebookNotesAccumulator : BiConsumer<ArrayList<WorkspaceItem>, NotebookWorkspaceItem> {
    override fun accept(notes: ArrayList<WorkspaceItem>, notebook: NotebookWorkspaceItem) {
        notes.addAll(notebook.notes)
    }
}

/** The loaded result: the notebooks and the gathered notes. */
internal object NotebooksNotesZipper :
    BiFunction<List<NotebookWorkspaceItem>, ArrayList<WorkspaceItem>, WorkspaceDetailState.SearchResult> {
    override fun apply(notebooks: List<NotebookWorkspaceItem>, notes: ArrayList<WorkspaceItem>) =
        WorkspaceDetailState.SearchResult(false, notebooks, notes.filterIsInstance<NoteWorkspaceItem>(), null)
}

/** True when the guid resolved for a space is no longer the one the screen was opened with. */
internal class UrlChangedMapper(private val workspaceGuid: String) : Function<String, Boolean> {
    override fun apply(resolvedGuid: String): Boolean = resolvedGuid != workspaceGuid
}

/** The new-note command for the notebook that new notes of the space go to (a text note by default). */
internal class NewNoteCommandMapper(private val type: NoteType?) : Function<String, WorkspaceDetailState.Command> {
    override fun apply(notebookGuid: String): WorkspaceDetailState.Command =
        WorkspaceDetailState.Command.NewNoteItem(notebookGuid.ifEmpty { null }, type ?: NoteType.TEXT)
}
