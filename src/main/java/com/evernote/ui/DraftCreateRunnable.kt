/*
 * Creates a draft, then posts a result step to the fragment's handler that dismisses progress and
 * either does nothing, finishes the screen, or hands the intent on to the ready draft.
 */
package com.evernote.ui

import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.evernote.util.ToastUtils

class DraftCreateRunnable(private val fragment: NewNoteFragment<*>, private val intent: Intent) : Runnable {

    override fun run() {
        // Stays true unless a saved draft with unsaved changes exists, so a run that leaves
        // nothing to show only dismisses progress.
        var skip = true
        var errorMsg: String? = null
        try {
            fragment.createDraft(true)
        } catch (e: Exception) {
            // A creation failure is logged and its text kept for the toast, and the run carries
            // on.
            NewNoteFragment.LOGGER.error("Draft creation failure" + e.toString(), e)
            errorMsg = e.toString()
        }
        if (fragment.isDraftSaved(false) && fragment.hasUnsavedChanges()) {
            skip = false
        }
        fragment.mHandler.post(DraftResultRunnable(skip, errorMsg))
    }

    private inner class DraftResultRunnable(private val skip: Boolean, private val error: String?) : Runnable {

        override fun run() {
            fragment.dismissProgress()
            if (skip) {
                return
            }
            if (!fragment.isAttachedToActivity()) {
                fragment.finishWithError(true)
            } else if (fragment.draft == null || !TextUtils.isEmpty(error)) {
                val toastBuilder = ToastUtils.ToastBuilder(error, Toast.LENGTH_LONG)
                toastBuilder.disableQueueing()
                toastBuilder.show()
                fragment.resetDraftState()
                fragment.finishActivity()
            } else {
                fragment.onDraftReady(intent)
                fragment.refreshUi()
            }
        }
    }
}
