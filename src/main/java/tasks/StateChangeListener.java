package tasks;

/**
 * Listener for sync state changes
 */
public interface StateChangeListener {
    /**
     * All three flags arrive in one call, so each call describes the full state.
     */
    void onStateChanged(boolean atLeastOneMoreSyncNeeded, boolean atLeastOneSyncRunning, boolean attachmentSyncPossible);
}
