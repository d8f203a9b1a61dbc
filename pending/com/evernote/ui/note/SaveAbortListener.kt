package com.evernote.ui.note

import handler.CardHandler

/**
 * 保存流程结束或中止时的回调
 */
open internal class SaveAbortListener(private val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback() {
    override fun onSaveCompleted() {
        fragment.onSaveFinished()
    }

    override fun onSaveAborted(result: CardHandler?) {
        if (result != null) {
            // Codes 2 and 3 are handled here; any other code falls back to the base callback.
            when (result.code) {
                2 -> {
                    fragment.onSaveFinished()
                }
                3 -> {
                    // Code 3 closes the activity instead of only ending the save.
                    fragment.finishActivity()
                }
                else -> {
                    super.onSaveAborted(result)
                }
            }
        } else {
            // A missing result is treated as a finished save.
            fragment.onSaveFinished()
        }
    }

    override fun onSyncCompleted() {
        fragment.onSaveFinished()
    }
}
