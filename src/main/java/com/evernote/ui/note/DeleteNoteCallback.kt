package com.evernote.ui.note

import com.evernote.asynctask.DeleteNotesAsyncTask

/** Deletes the note (moves it to the trash) once its pending changes are saved. */
internal class DeleteNoteCallback(private val fragment: CeNoteFragment) : CeNoteFragment.SaveAndSyncCallback(fragment) {
    override fun onComplete() {
        super.onComplete()
        DeleteNotesAsyncTask(fragment, fragment.getAccount(), listOf(fragment.getGuid()), fragment.isBusiness)
            .executeMultiNoteTask()
    }
}
