/*
 * Defines the change related note option; its action responds only to link menu events, recording
 * the tracking key and, when a fragment is present, parsing the note guid from the link href.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import app.composer.EditorCommands
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import notes.NoteLinks

/**
 * Implementation of the related notes option on the SuperNote dialog.
 */
object ChangeRelatedNoteOption :
    SuperNoteOption(R.string.change_related_note, ChangeRelatedNoteAction) {

  private object ChangeRelatedNoteAction :
      (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit {

    override fun invoke(
        fragment: SuperNoteFragment?,
        commands: EditorCommands?,
        ceEvent: CeEvent,
        onTrack: ((String) -> Unit)?
    ) {
      // Other event types are ignored without tracking.
      if (ceEvent is LinkMenuEvent) {
          onTrack?.invoke("associatednotes_bottom_editor")
        fragment?.let { NoteLinks.getNoteGuid(Uri.parse(ceEvent.href)) }
      }
    }
  }
}
