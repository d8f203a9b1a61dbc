/*
 * Marks the workspace list view as emitting WorkspacesListUiState events.
 */
package workspaces.search

import com.evernote.ui.PresenterView

interface WorkspacesListView : PresenterView<WorkspacesListUiState>
