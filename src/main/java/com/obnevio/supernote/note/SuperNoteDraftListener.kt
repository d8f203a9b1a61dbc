package com.obnevio.supernote.note

import com.evernote.note.composer.draft.BaseDraft
import draft.DraftChange

/**
 * A BaseDraft Listener for SuperNote that shows the free trial toast on every draft callback.
 */
class SuperNoteDraftListener(private val fragment: SuperNoteFragment) :
    BaseDraft.Listener {

    /**
     * Every callback, including onClosed, ends in the same free trial toast call, so the toast can
     * fire on load, change, save, retitle and close alike.
     */
    override fun onLoaded() {
        fragment.showFreeTrialTip()
    }

    override fun onChanged(change: DraftChange?) {
        fragment.showFreeTrialTip()
    }

    override fun onSaved() {
        fragment.showFreeTrialTip()
    }

    override fun onTitleChanged(title: String?) {
        fragment.showFreeTrialTip()
    }

    override fun onClosed() {
        fragment.showFreeTrialTip()
    }
}
