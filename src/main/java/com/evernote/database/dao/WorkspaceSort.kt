/*
 * Sort direction by update time; inverted returns the other direction, so inverting twice gives
 * back the original.
 */
package com.evernote.database.dao

enum class WorkspaceSort {
    UPDATED_ASC,
    UPDATED_DESC;

    fun inverted(): WorkspaceSort =
        when(this) {
            WorkspaceSort.UPDATED_ASC -> WorkspaceSort.UPDATED_DESC
            WorkspaceSort.UPDATED_DESC -> WorkspaceSort.UPDATED_ASC
        }

    companion object
}
