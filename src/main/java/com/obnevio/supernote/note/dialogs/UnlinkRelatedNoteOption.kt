/*
 * Sends a tracking key and calls commands.unlink, whatever the event is.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.oldEverTask.R

object UnlinkRelatedNoteOption : SuperNoteOption(R.string.unlink_related_note, { fragment, commands, event, track ->
    track?.invoke("associatednotes_bottom_cancel")
    commands?.unlink()
})
