/*
 * Saves the note in the background, then runs an optional callback once the task completes; a null
 * callback does nothing.
 */
package com.evernote.ui.note

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.NewNoteFragment

internal class SaveTask(val fragment: CeNoteFragment, val callback: Runnable?) : NewNoteFragment.NoteLoadTask() {
    override fun runInBackground(): Any? {
        fragment.prepareSave()
        // prepareSave runs outside the lock; inside it, a note that is already saved (mSavedNote
        // non-null) is not saved again.
        synchronized(fragment.mSaveLock) {
            if (fragment.mSavedNote == null) {
                fragment.saveNote(false)
            }
            return true
        }
    }

    override fun onComplete() {
        callback?.run()
    }
}
