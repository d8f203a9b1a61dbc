/*
 * Handles NoteSaver's completion for a history version saved as a new note. It shows a success
 * toast on the UI thread of the owning consumer's fragment and tracks the event with the note id
 * and user id.
 */
package com.evernote.ui.note.history

import android.widget.Toast
import com.evernote.client.tracker.Tracker2
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import app.log2.LogRouter
import ui.NoteSaver

class SaveNoteCallback(private val owner: SaveNoteConsumer) : NoteSaver.Callback {

    override fun onCreateFinished() {
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! ----${Thread.currentThread().name}")
        }
        // UI work is posted to the activity's UI thread, so the toast shows correctly whichever
        // thread NoteSaver calls back on.
        owner.fragment.requireActivity().runOnUiThread {
            ToastUtils.makeResourceToast(R.string.note_history_save_to_note_success, Toast.LENGTH_LONG).show()
            Tracker2.trackEvent(
                "RTE", "save_as_note_success", "", "note_id=${VersionDetailFragment.getNoteId(owner.fragment)},user_id=${owner.fragment.account.userId}"
            )
        }
    }
}
