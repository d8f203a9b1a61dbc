/*
 * Handles the HttpCallback2 result of saving a note from history with a snapshot. Success logs the
 * event and sends a tracking event carrying the note guid and user id. Failure logs and shows a
 * long toast.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.client.tracker.Tracker2
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import httpcallback.HttpCallback2

class NoteHistorySaveCallback internal constructor(private val owner: NoteHistoryOwner) : HttpCallback2() {

    override fun onSuccess(code: Int, message: String?) {
        // The owner must be a CeFragmentHolder, or this cast throws ClassCastException.
        val fragment = owner as CeFragmentHolder
        CeNoteFragment.LOG.info("###### saveHistoryNoteWithSnapShot onSuccess", null)
        Tracker2.trackEvent("RTE", "restore_success", "", "note_id=" + fragment.fragment.getNoteGuid() + ",user_id=" + fragment.fragment.account.userId)
    }

    override fun onFailure(code: Int, message: String?) {
        val fragment = owner as CeFragmentHolder
        CeNoteFragment.LOG.info("###### saveHistoryNoteWithSnapShot onFailure", null)
        ToastUtils.makeResourceToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show()
    }
}
