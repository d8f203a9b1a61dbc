/*
 * Defines the copy block option, whose action first records a tracking key chosen by event type
 * and then copies. Link menu events put the link href on the system clipboard as plain text, and
 * every other event falls back to the editor's copy command.
 */
package com.obnevio.supernote.note.dialogs

import android.content.ClipData
import app.composer.EditorCommands
import blocks.BlockType
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeUtil
import com.evernote.util.SystemServices
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Implementation of the Copy Block option on the SuperNote dialog.
 */
object CopyBlockOption : SuperNoteOption(
    R.string.copy_block, CopyBlockAction) {
    private object CopyBlockAction :
            (SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?) -> Unit {
        override fun invoke(
                fragment: SuperNoteFragment?,
                commands: EditorCommands?,
                ceEvent: CeEvent,
                onTrack: ((String) -> Unit)?
        ) {
            // Tracking only: bookmark events, callout and code blocks, and audio or video
            // attachments each report a key, while other block types and mimes report nothing.
            when (ceEvent) {
                is BookmarkEvent ->
                    onTrack?.invoke("bookmark_bottom_copy")
                is ShowBlockMenuEvent ->
                    when (BlockType.fromType(ceEvent.blockType)) {
                        BlockType.CALLOUT -> onTrack?.invoke("callout_bottom_copy")
                        BlockType.CODE_BLOCK -> onTrack?.invoke("codeblock_bottom_copy")
                        else -> { }
                    }
                is OpenAttachmentMenuEvent ->
                    when {
                        MimeUtil.isAudioMimeType(ceEvent.mime) ->
                            onTrack?.invoke("audio_buttom_click_copy")
                        MimeUtil.isVideoMimeType(ceEvent.mime) ->
                            onTrack?.invoke("video_bottom_copy")
                    }
            }
            // Kept separate from the when above, so a link event is both tracked and copied here;
            // clipboard exceptions are swallowed by runCatching.
            if (ceEvent is LinkMenuEvent) {
                onTrack?.invoke("associatednotes_bottom_copy")
                kotlin.runCatching {
                    SystemServices
                        .getClipboardManager(Evernote.getAppContext())
                        .setPrimaryClip(ClipData.newPlainText("Note link", ceEvent.href))
                }
            } else {
                // With null commands nothing is copied, though the tracking above has already run.
                commands?.copy()
            }
        }
    }
}
