package workspace

import com.evernote.ui.PresenterView

/**
 * The members screen; its events ask for loads of the member list.
 */
interface WorkspaceMembersView : PresenterView<WorkspaceMembersUiState>
