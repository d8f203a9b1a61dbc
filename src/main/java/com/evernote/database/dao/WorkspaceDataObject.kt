/*
 * Counts and restrictions for one workspace; EMPTY is a shared placeholder with -1 counts.
 */
package com.evernote.database.dao

import app.model.WorkspaceRecord
import app.model.NotebookRestrictions

data class WorkspaceDataObject(
    val workspace: WorkspaceRecord,
    val notebookCount: Int,
    val noteCount: Int,
    val memberCount: Int,
    val restrictions: NotebookRestrictions,
    val notebookRestrictions: NotebookRestrictions
) {
    /**
     * EMPTY's -1 counts are not zero, so this is false for EMPTY.
     */
    fun isEmpty(): Boolean {
        return notebookCount == 0 && noteCount == 0
    }

    /**
     * Compares by identity, so an equal copy of EMPTY still counts as real.
     */
    fun isReal() = this !== EMPTY

    companion object {
        val EMPTY = WorkspaceDataObject(
            WorkspaceRecord(),
            -1,
            -1,
            -1,
            NotebookRestrictions(),
            NotebookRestrictions()
        )
    }
}
