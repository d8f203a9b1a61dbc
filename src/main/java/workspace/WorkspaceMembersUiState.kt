package workspace

/**
 * What the members screen asks of its presenter: refresh true reloads the member list.
 */
data class WorkspaceMembersUiState(val refresh: Boolean)
