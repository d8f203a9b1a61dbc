/*
 * Checks whether the server has a newer version of the open note and passes the outcome to the
 * fragment. It returns with no callback when there is no guid, when the content class is PESO_RTE,
 * or when there are local changes or pending operation 25. Otherwise it downloads the note and
 * compares update sequence numbers: if they are equal it finishes at once, and if not it posts
 * SmartNoteRefreshRunnable with whether the content hashes match. Any throwable is logged, and
 * only with refresh set is SmartNoteFailureRunnable posted.
 */
package com.evernote.ui.note

import android.text.TextUtils
import app.content.ContentClass
import app.syvotro.NoteSyncManager

internal class SmartNoteUpdateRunnable(internal val fragment: SingleNoteFragment, internal val refresh: Boolean) : Runnable {

    override fun run() {
        try {
            if (fragment.getNoteGuid() == null) {
                return
            }
            if (TextUtils.equals(fragment.account.getNoteHelper().getContentClass(fragment.getNoteGuid(), fragment.isLinkedNote), ContentClass.PESO_RTE.value)) {
                return
            }

            // Returning here means local edits never lead to a metadata refresh or reload from
            // this check.
            if (fragment.account.getNoteHelper().hasLocalChanges(fragment.getNoteGuid()) || fragment.hasPendingOperation(25)) {
                return
            }

            val note = NoteSyncManager.getInstance().downloadNote(fragment.account, fragment.getNoteGuid())
            val usn = fragment.account.getNoteHelper().getCurrentUsn2(fragment.getNoteGuid(), fragment.isLinkedNote)
            // Equal numbers finish directly on this thread, while the other outcomes are posted to
            // mHandler.
            if (note.updateSequenceNum == usn) {
                fragment.onSmartUpdateFinished()
            } else {
                // contentEquals compares hash bytes, not array references.
                val bSameContent = note.contentHash.contentEquals(fragment.getContentHash())
                SingleNoteFragment.LOG.info("smartNoteUpdate: refresh, server usn =" + note.updateSequenceNum + " currentUsn = " + usn + " bSameContent=" + bSameContent, null)

                fragment.mHandler.post(SmartNoteRefreshRunnable(this, bSameContent))
            }

        } catch (throwable: Throwable) {
            SingleNoteFragment.LOG.error("smartNoteUpdate: fail", throwable)
            if (refresh) {
                fragment.mHandler.post(SmartNoteFailureRunnable(this))
            }
        }
    }
}
