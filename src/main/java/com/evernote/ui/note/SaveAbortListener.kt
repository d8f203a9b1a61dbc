/*
 * Ends a save flow on the fragment: completion, sync done, a null result and code 2 all call
 * onSaveFinished.
 */
package com.evernote.ui.note

import app.errors2.ErrorDetail

/**
 * 保存流程结束或中止时的回调
 */
open internal class SaveAbortListener(private val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(fragment) {
    override fun onComplete() {
        fragment.onSaveFinished()
    }

    override fun onSyncError(result: ErrorDetail?) {
        if (result != null) {
            // Code 3 finishes the activity instead of the save, and any other non-null code is
            // left to the parent callback.
            when (result.code) {
                2 -> {
                    fragment.onSaveFinished()
                }
                3 -> {
                    fragment.finishActivity()
                }
                else -> {
                    super.onSyncError(result)
                }
            }
        } else {
            fragment.onSaveFinished()
        }
    }

    override fun onSyncDone() {
        fragment.onSaveFinished()
    }
}
