/*
 * Sets up an existing note for editing from the fragment's restore state. doInBackground takes the
 * draft lock, then creates a draft or loads the note, prepares it and finishes init. It returns
 * false when the note is not editable or a later step fails; a failed lock throws instead.
 * onPostExecute shows the empty state for a draft that is not rich text; otherwise it prepares the
 * editor and, for RichTextComposerCe, lets RichTextLoadCallback fill in the resources.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

class ExistingNoteFromStateTask (val fragment: NewNoteFragment<*>) : NewNoteFragment.NoteLoadTask(fragment) {

    override fun doInBackground(): Any? {
        val isFresh = fragment.restoreState.isFresh
        // Only a fresh restore state resets retryCount to 0.
        if (isFresh) {
            fragment.retryCount = 0
        }

        if (!fragment.acquireDraftLock()) {
            throw Exception("Failed to acquire draft lock on guid:" + fragment.guid)
        }

        if (fragment.isNoteNotEditable) {
            return false
        }

        val createNow = fragment.shouldCreateDraftNow()

        NewNoteFragment.LOG.debug(
            "****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()$createNow loaded:${fragment.loaded}",
            null
        )

        if (createNow) {
            fragment.createDraft(false)
        } else {
            fragment.loadNoteForEdit()
        }

        if (fragment.draft == null) {
            return false
        }

        if (!fragment.prepareDraft(true)) {
            return false
        }

        // The result is true only when finishInit succeeds.
        return if (!fragment.finishInit()) {
            false
        } else true
    }

    override fun onPostExecute() {
        NewNoteFragment.LOG.debug(
            "****** Note object for editing created::SRT=${fragment.draft!!.isRichText}",
           null
        )
        if (!fragment.draft!!.isRichText) {
            fragment.showEmptyState()
            fragment.finishLoading(true)
        } else {
            fragment.prepareEditor()
            fragment.setupAttachmentBarPadding()

            // only the rich text editor gets the resource callback here
            if (fragment.composer is RichTextComposerCe) {
                fragment.composer.setNoteListener(
                    fragment.draft!!.metaInfo.contentClass.mapType,
                    RichTextLoadCallback(this)
                )
            }
        }
    }
}
