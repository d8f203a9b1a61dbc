package leaveworkspace

/**
 * What the leave-space dialog sends to its presenter.
 */
sealed class LeaveWorkspaceAction {
    object Cancel : LeaveWorkspaceAction()
}
