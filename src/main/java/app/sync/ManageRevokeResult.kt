package app.sync

/**
 * Holds the remote notebooks to wipe and the non-linked notebooks after a revoke.
 */
data class ManageRevokeResult(val remoteNbsToWipe: List<String>, val nonLinkedNotebooks: List<String>)
