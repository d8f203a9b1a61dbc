package com.evernote.ui

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.SyncConnection
import app.search.NoteStoreClient

import java.util.HashMap

/**
 * Fetches the shared workspace count on a background thread and reports the outcome with a toast.
 */
class BusinessNotebookSyncRunnable(val clickListener: TestPreferenceClickListener) : Runnable {

    override fun run() {
        val vitalCounters = HashMap<String, List<String>>()
        // The business notebook key is pre-filled with an empty list before the counters map is
        // passed to the server call.
        vitalCounters["evernote.business.notebook"] = mutableListOf()
        try {
            val session = EvernoteService.getSession2(Evernote.getAppContext(), clickListener.activity.account.info())
            var syncConnection: SyncConnection? = null

            // The inner finally closes the client whether or not the call throws; the outer catch
            // then shows the failure toast.
            try {
                syncConnection = session.syncConnection
                val noteStoreClient: NoteStoreClient = syncConnection.client
                val workspaces: Int = noteStoreClient.getWorkspaces(session.authenticationToken, vitalCounters)
                // Sync error and last check are cleared only after the count is stored, so a
                // failed call leaves them unchanged.
                clickListener.activity.account.info().setSharedWorkspaceCount(workspaces)
                clickListener.activity.account.info().setLastSyncError(null)
                clickListener.activity.account.info().setLastCheck(null)
                clickListener.activity.runOnUiThread(ShowDoneToastRunnable(this))
            } finally {
                // Null when reading syncConnection threw before a client was obtained; nothing to
                // close then.
                syncConnection?.close()
            }
        } catch (e: Exception) {
            clickListener.activity.runOnUiThread(ShowFailedToastRunnable(this))
        }
    }
}
