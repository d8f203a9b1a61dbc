/*
 * Acts on the result of MoveNotePreCheckAsyncTask. When no warning is needed it calls
 * fragment.moveNotes at once; otherwise it shows a dialog built from the note count and moves only
 * on the positive button. Both routes end in the same call, with the values captured in the
 * constructor.
 */
package com.evernote.ui

import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.MoveNotePreCheckAsyncTask
import com.evernote.client.Account
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator

/**
 * Hears the pre-check of a move of the selected notes (NoteListFragment.moveNotesWithCheck): the
 * notes move at once, or once the user confirms the warning that the check asks for.
 */
internal class MoveNotesCallback(
        private val fragment: NoteListFragment,
        private val notes: HashMap<Int, String>,
        private val fromAccount: Account?,
        private val toAccount: Account?,
        private val sourceIsLinked: Boolean,
        private val notebookGuid: String?,
        private val notebookName: String?,
        private val targetIsLinked: Boolean,
        targetUserId: Int
) : AsyncTaskListener<MoveNotePreCheckAsyncTask.PreCheckResult> {

    override fun onStarted() {}

    override fun onCompleted(exception: Exception?, result: MoveNotePreCheckAsyncTask.PreCheckResult?) {
        // A detached fragment or a missing account drops the result with no message, and nothing
        // moves.
        if (!fragment.isAttachedToActivity || fromAccount == null || toAccount == null) {
            return
        }
        // A failed or empty check shows a short toast and moves nothing.
        if (exception != null || result == null) {
            ToastUtils.showShortResource(R.string.operation_failed)
            return
        }
        if (!result.showWarning) {
            move()
            return
        }
        val plurals = ComponentLocator.find(fragment.mActivity, PluralFormatterProvider::class.java).getFormatter()
        // The note count, as text, is passed with the key N to each plural string.
        val count = notes.size.toString()
        ENAlertDialogBuilder(fragment.mActivity)
                .setTitle(plurals.format(R.string.plural_move_notes_warn_title, "N", count))
                .setMessage(plurals.format(R.string.plural_move_notes_warn_message, "N", count))
                .setPositiveButton(plurals.format(R.string.plural_move_notes_warn_btn_ok, "N", count)) { _, _ -> move() }
                .setNegativeButton(fragment.getString(R.string.cancel), null)
                .create()
                .show()
    }

    private fun move() {
        // The non-null assertions hold because onCompleted returned early on a null account; the
        // last argument repeats notebookGuid only when the target is linked, and is null
        // otherwise.
        fragment.moveNotes(fromAccount!!, toAccount!!, notes, sourceIsLinked, notebookGuid, notebookName,
                targetIsLinked, if (targetIsLinked) notebookGuid else null)
    }
}
