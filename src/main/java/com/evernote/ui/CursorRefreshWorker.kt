/*
 * On a worker thread, builds a fresh list cursor, sets hasMultipleAccounts from the notebook
 * count, and checks that the current notebook still exists, then posts CursorRefreshPostRunnable
 * with the result. The notebook lookup runs while UpdateGuidManager holds a lock on the guid,
 * which a finally block releases.
 */
package com.evernote.ui

import com.evernote.util.UpdateGuidManager

internal class CursorRefreshWorker(
        internal val handler: NoteListHandler,
        internal val refreshAll: Boolean
) : Runnable {
    override fun run() {
        val fragment = handler.fragment
        if (fragment.mbIsExited) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out", null)
            return
        }

        val helper = fragment.createListAdapter(fragment.adapter == null)
        val count = fragment.account.notebookHelper().countNotebooks()
        fragment.hasMultipleAccounts = count > 1
        // verify that the current notebook is there
        val guid = fragment.notebookGuid
        var rc: Boolean
        try {
            UpdateGuidManager.getInstance().lock(guid)
            val updateGuid = UpdateGuidManager.getInstance().getUpdateGuid(fragment.account, guid)
            // With no update guid the notebook counts as present; linked notebooks are looked up
            // by detail, others by name info.
            rc = if (null != updateGuid) {
                if (fragment.isLinked) {
                    fragment.account.notebookHelper().getNotebookDetail(updateGuid) != null
                } else {
                    fragment.account.notebookHelper().getNotebookNameInfo(updateGuid) != null
                }
            } else {
                true
            }
        } finally {
            try {
                UpdateGuidManager.getInstance().unlock(guid)
            } catch (ex: Exception) {
                // intentionally empty
            }

        }
        // Inverted so the posted flag means not found: a null lookup gives false, then true, so
        // the post step releases the cursor and shows a dialog.
        rc = !rc
        fragment.mHandler.post(CursorRefreshPostRunnable(this, rc, helper))
    }
}
