package com.evernote.asynctask

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.breadcrumb.Breadcrumbs
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.client.SyncConnection
import com.evernote.util.DialogHelper
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2
import app.syvotro.NoteSyncManager

/**
 * Permanently removes a list of notes from the server and client
 * cannot be undone!
 */
open class ExpungeNoteAsyncTask(
    fragment: Fragment?,
    account: Account,
    noteList: List<String?>?,
    private val isLinked: Boolean
) : MultiNoteAsyncTask(
    fragment!!, account
) {

    /**
     * Never null: a null list becomes empty, though single entries may still be null.
     */
    private val noteGuids: List<String?>
    /**
     * 0 means no failure, 1 cancelled during validation, 2 validation failed, 3 server expunge
     * threw.
     */
    private var failureCode = 0

    init {
        // Can't be null
        noteGuids = noteList?.let { noteList } ?: ArrayList()
    }

    /**
     * True when the server copy is flagged deleted or its sequence number equals the local one;
     * any download error counts as not deleted.
     */
    private fun isNoteDeleted(guid: String?): Boolean {
        // Verify is the note has been deleted by downloading the note
        // and looking at its delete timestamp
        try {
            val remote = NoteSyncManager.getInstance().downloadNote(
                account,
                guid
            )
            if (remote.isSetDeleted() && remote.getDeleted() > 0) return true
            // Or if its update sequence number matches the locally stored one
            if (remote.getUpdateSequenceNum() == account.noteHelper().getNoteUsn(guid))
                return true
        } catch (ex: Exception) {
            LOG.error("Couldn't fetch note", ex)
        }
        return false
    }

    private fun processGuids(status: TaskState) {
        // Ensure that all the provided guids are deleted
        for (guid in noteGuids) {
            // One failing note stops the whole task before anything is expunged.
            if (!isNoteDeleted(guid)) {
                // If the note fails validation, don't do anything
                failureCode = 2
                return
            } else if (isCancelled) {
                // or if the user has stopped the exercise
                failureCode = 1
                return
            }
        }
        // Notes sent to the server for expunging
        val deleted = ArrayList<String?>(noteGuids.size)
        // The second step is to expunge them from the server
        var sync: SyncConnection? = null
        try {
            val sess = EvernoteService.getSession(account)
            sync = sess.getSyncConnection()
            // Expunge the notes in batches of 100
            var cursor = 0
            // Batches of at most 100, e.g. 250 guids go as 0..99, 100..199, 200..249.
            while (cursor < noteGuids.size) {
                val batch = noteGuids.subList(
                    cursor,
                    (cursor + 100).coerceAtMost(noteGuids.size)
                )
                sess.expungeNotes(sync, batch)
                // A batch is recorded only after its server call returns, so a thrown batch and
                // all after it stay on the client.
                deleted.addAll(batch)
                // Cancellation is checked after a batch is sent, so the current batch is always
                // finished and removed locally.
                if (isCancelled) break
                cursor += 100
            }
        } catch (ex: Exception) {
            LOG.error("Couldn't expunge notes", ex)
            failureCode = 3
        } finally {
            // Closed whether expunging succeeded or failed.
            sync?.close()
        }

        //the third step is to remove them from the client
        // Remove the notes from the client
        for (guid in deleted) {
            // Runs even after failure code 3, for the batches already expunged on the server.
            account.noteHelper().expungeNote2(guid)
            Breadcrumbs.recordNote(
                "expunged via multi-select",
                account.noteHelper()
                    .getNoteTitle(guid, isLinked)
            )
            status.addSuccess(guid)
        }
    }

    override fun showFinalDialog(fm: FragmentManager) {
        val plurals = ComponentLocator.find(
            fragment,
            PluralFormatterProvider::class.java
        ).getFormatter()
        // Codes 0 and 1 show no dialog.
        if (failureCode == 2) {
            // If we fail to pass validation
            val msg = plurals.format(
                R.string.plural_notes_expunged_error_restored,
                "N",
                noteGuids.size.toString()
            )
            val bundle = Bundle()
            bundle.putString(ErrorDialogFragment.Companion.EXTRA_MESSAGE, msg)
            val fragment = ErrorDialogFragment()
            fragment.setArguments(bundle)
            fragment.show(
                fm,
                ErrorDialogFragment::class.java.getSimpleName()
            )
        } else if (failureCode == 3) {
            // If the server fails to delete the notes
            val msg = plurals.format(
                R.string.plural_notes_expunged_error_server, "N", (noteGuids.size - result!!.successfulNames.size).toString()
            )
            val bundle = Bundle()
            bundle.putString(ErrorDialogFragment.Companion.EXTRA_MESSAGE, msg)
            val fragment = ErrorDialogFragment()
            fragment.setArguments(bundle)
            fragment.show(
                fm,
                ErrorDialogFragment::class.java.getSimpleName()
            )
        }
    }

    override fun doInBackground(vararg voids: Void?): TaskState {
        val status = TaskState(account, OperationMode.EXPUNGE, 0)

        // make sure we have an account
        if ((account == null)) {
            LOG.error("AccountInfo is null", null)
            return status
        }

        // make sure we have notes to expunge
        if (noteGuids.isEmpty()) {
            LOG.warn("No notes to expunge", null)
            return status
        }

        // Sync stays off while notes are removed so it cannot run against them mid-task; the
        // finally restarts it even if processing throws.
        try {
            // disable sync
            EvernoteService.disableAndStopSync()
            LOG.info("Sync disabled", null)

            // Get the task done
            processGuids(status)
        } finally {
            // enable sync
            EvernoteService.warmUpSync("ExpungeNoteAsyncTask")
            LOG.info("Sync enabled", null)
        }

        return status
    }

    /**
     * The task offers no cancel button.
     */
    override fun showCancelButton(): Boolean {
        return false
    }

    open class ErrorDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

            return DialogHelper.createPaddedAlertDialogBuilder(context)
                .setTitle(R.string.error)
                .setMessage(getArguments()!!.getString(EXTRA_MESSAGE))
                .setPositiveButton(R.string.ok, null)
                .create()
        }

        companion object {
            const val ERROR_CODE = 0
            const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
        }
    }

    companion object {
        /**
         * Shared by all instances and visible to subclasses.
         */
        protected val LOG = Logger2.forClass(
            ExpungeNoteAsyncTask::class.java
        )
    }
}
