/*
 * Defines the copy link option; its action acts only on bookmark events, tracking the click and
 * writing the bookmark url to the system clipboard with a bookmark link label.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import app.composer.EditorCommands
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.util.SystemServices
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Implementation of the Copy Link option on the SuperNote dialog.
 */
object CopyLinkOption : SuperNoteOption(R.string.copy_link,
        CopyLinkAction) {
    private object CopyLinkAction :
            (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit {

        override fun invoke(
            fragment: SuperNoteFragment?,
            commands: EditorCommands?,
            ceEvent: CeEvent,
            onTrack: ((String) -> Unit)?
        ) {
            // Any other event, including link menu events, does nothing here; fragment and
            // commands are unused.
            if (ceEvent is BookmarkEvent) {
                  onTrack?.invoke("bookmark_bottom_copylink")
                SystemServices
                    .getClipboardManager(Evernote.getAppContext())
                    .setPrimaryClip(ClipData.newPlainText("Bookmark link", ceEvent.url))
            }
        }
    }
}
