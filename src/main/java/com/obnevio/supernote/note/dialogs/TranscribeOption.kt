/*
 * Defines the transcribe option, whose action starts audio transcription through
 * NoteTranscribeController in the super note audio mode, passing the note guid, the draft and the
 * attachment's hash.
 */
package com.obnevio.supernote.note.dialogs

import app.composer.EditorCommands
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import resource.ResourceState
import speech.AudioMode

/**
 * Implementation of the Transcribe option on the SuperNote dialog.
 */
object TranscribeOption : SuperNoteOption(R.string.audio_transcribe, TranscribeAction) {

  private object TranscribeAction :
      (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit {

    override fun invoke(
        fragment: SuperNoteFragment?,
        commands: EditorCommands?,
        ceEvent: CeEvent,
        onTrack: ((String) -> Unit)?
    ) {
      // Needs an attachment menu event and a fragment attached to an activity; the is-check also
      // rules out a null fragment.
      if (ceEvent !is OpenAttachmentMenuEvent || fragment !is SuperNoteFragment || !fragment.isAttachedToActivity) {
        return
      }
      // Only audio attachments whose state string equals the loaded resource state name are
      // transcribed; anything else returns silently.
      if (MimeUtil.isAudioMimeType(ceEvent.mime) &&
          ceEvent.state == ResourceState.loaded.name) {
        NoteTranscribeController(
            fragment,
            AudioMode.AUDIO_SUPER_NOTE.value)
            .transcribeAudio(
                fragment.getNoteGuid(),
                fragment.draft,
                ceEvent.hash,
            )
      }
    }
  }
}
