package com.evernote.ui

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.SyncConnection
import app.search.NoteStoreClient

import java.util.HashMap

/**
 * Counts the business notebooks on the service on a background thread and reports the outcome with a toast.
 */
class BusinessNotebookSyncRunnable(val clickListener: TestPreferenceClickListener) : Runnable {

    override fun run() {
        val vitalCounters = HashMap<String, List<String>>()
        // The business notebook key is pre-filled with an empty list; no service call here takes
        // these counters.
        vitalCounters["evernote.business.notebook"] = mutableListOf()
        try {
            val session = EvernoteService.getSession2(Evernote.getAppContext(), clickListener.activity.account.info())
            var syncConnection: SyncConnection? = null

            // The inner finally closes the client whether or not the call throws; the outer catch
            // then shows the failure toast.
            try {
                syncConnection = session.syncConnection
                val noteStoreClient: NoteStoreClient = syncConnection.client
                // The business notebooks that the service lists for the account.
                val workspaces: Int = noteStoreClient.listLinkedNotebooks(session.authenticationToken).count { it.isSetBusinessId }
                TestPreferenceActivity.log.info("business notebooks on the service: $workspaces", null)
                // The sync error is cleared only after the call succeeded, so a failed call leaves
                // it unchanged.
                clickListener.activity.account.info().setLastSyncError(null)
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
