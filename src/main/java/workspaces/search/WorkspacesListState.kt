/*
 * Immutable state shown by the workspace list: progress, results, tooltip flag and error text.
 */
package workspaces.search

import com.evernote.database.dao.WorkspaceDataObject

data class WorkspacesListState(
    val inProgress: Boolean,
    val results: List<WorkspaceDataObject>,
    val showTooltip: Boolean,
    val error: String?
) {
    companion object {
        /**
         * The initial state is marked in progress with no results.
         */
        val EMPTY = WorkspacesListState(true, emptyList(), false, null)
    }
}
