/*
 * Holds the recorder callback that subclasses install and decides whether the host fragment allows
 * transcription. Subclasses supply that fragment through getFragment, and the callback may stay
 * null, which turns every callback call into a no-op.
 */
package com.obnevio.audiotranscribe.controller

import app.audio.RecorderControl
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.obnevio.oldEverTask.R

abstract class BaseTranscribeController(fragment: EvernoteFragment) {

    private var callback: RecorderControl? = null

    protected fun getCallback(): RecorderControl? {
        return callback
    }

    /**
     * Returns false for any other fragment type, and while the fragment is detached, missing its
     * header or saving. When shared access is not valid, it also passes the message string to the
     * callback's startPlayback.
     */
    protected open fun canTranscribe(): Boolean {
        if (getFragment() is NewNoteFragment<*>) {
            val fragment = getFragment() as NewNoteFragment<*>
            if (fragment.isDetached || fragment.noteHeaderView == null) {
                return false
            }
            if (fragment.isSaving) {
                return false
            }
            val noteHeaderView = fragment.noteHeaderView!!
            if (noteHeaderView.isSharedValid) {
                return true
            } else {
                callback?.startPlayback(getFragment().getString(R.string.only_owner_of_note_can_transcribe))
                return false
            }
        }
        return false
    }

    protected fun setCallback(callback: RecorderControl) {
        this.callback = callback
    }

    abstract fun getFragment(): EvernoteFragment
}
