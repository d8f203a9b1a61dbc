/*
 * Once the composer has loaded the note, applies the intent data and resource map resolved by
 * ExistingNoteInitTask with its keepFocus flag; any exception is logged and reported instead of
 * thrown.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.util.ErrorReporter

class ExistingNoteLoadCallback(private val task: ExistingNoteInitTask) : RichTextComposer.ActionCallback {
    public override fun onComplete() {
        try {
            task.fragment.applyNoteResources(task.noteDraft, task.resourceMap, task.keepFocus)

            val fragment = task.fragment
            if (fragment.checkQuota && fragment.maxSize() >= task.fragment.account.info().noteSizeMax) {
                // the quota check is evaluated, but nothing further is done here
            }
        } catch (e: Exception) {
            NewNoteFragment.LOG.error("initExistingNote()", e)
            ErrorReporter.report(e)
        }
    }
}
