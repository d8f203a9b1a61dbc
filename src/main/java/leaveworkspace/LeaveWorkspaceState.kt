package leaveworkspace

/**
 * The leave-space dialog: Cancel is enabled until the request is sent; outcome ends the dialog.
 */
data class LeaveWorkspaceState(val enabled: Boolean, val outcome: Outcome?) {

    enum class Outcome { SUCCESS, ERROR, CANCELED, NO_NETWORK }
}
