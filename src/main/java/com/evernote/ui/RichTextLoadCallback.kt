/*
 * Once the rich text composer is ready, fills it from the restored draft: takes the draft's
 * resources, builds a resource map without reload and passes it to setRichTextFromNote. Failures
 * are logged and shown through showError.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer

class RichTextLoadCallback(private val task: ExistingNoteFromStateTask) : RichTextComposer.ActionCallback {
    public override fun onComplete() {
        try {
            val resources = task.fragment.draft!!.getResources(false)
            NewNoteFragment.LOG.debug(
                "initExistingNoteFromSavedInstance(): setRichTextFromNote",
                null
            )
            task.fragment.setRichTextFromNote(
                task.fragment.buildResourceMap(
                    resources, false
                )
            )
        } catch (e: Exception) {

            NewNoteFragment.LOG.error("Couldn't load note", e)
            task.fragment.showError(e.toString())
        }

    }
}
