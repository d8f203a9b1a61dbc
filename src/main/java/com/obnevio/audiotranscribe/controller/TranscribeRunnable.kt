/*
 * Wraps a deferred transcription request so that it can run directly or from a dialog.
 */
package com.obnevio.audiotranscribe.controller

import kotlin.jvm.internal.Ref
import com.evernote.note.composer.draft.BaseDraft

internal class TranscribeRunnable(private val resourceGuid: Ref.ObjectRef<String>, private val audioDuration: Ref.LongRef,
                                 private val controller: NoteTranscribeController, private val srcNoteGuid: String?,
                                 draft: BaseDraft?, resourceBodyId: String?) : Runnable {
    override fun run() {
        // Reads the Ref holders at run time. The !! operators throw if the activity is gone or the
        // guid is null.
        controller.requestTranscription(controller.getNoteFragment().activity!!, srcNoteGuid!!, resourceGuid.element, audioDuration.element)
    }
}
