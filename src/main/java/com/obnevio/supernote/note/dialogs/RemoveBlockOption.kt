/*
 * Deletes the block at the event's position through commands. Before deleting, it sends a tracking
 * key chosen by attachment MIME type or by block type. Other event types do nothing.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.oldEverTask.R
import blocks.BlockType

object RemoveBlockOption : SuperNoteOption(R.string.remove_block, { fragment, commands, event, track ->
    when (event) {
        is OpenAttachmentMenuEvent -> {
            // Audio is checked before video, and there is no else, so other attachments are
            // deleted without a tracking key.
            when {
                MimeUtil.isAudioMimeType(event.mime) -> {
                    track?.invoke("audio_buttom_click_delete")
                }
                MimeUtil.isVideoMimeType(event.mime)  -> {
                    track?.invoke("video_bottom_delete")
                }
            }
            commands?.deleteSuperNoteBlock(event.pos)
        }
        is BookmarkEvent -> {
            track?.invoke("bookmark_bottom_delete")
            commands?.deleteSuperNoteBlock(event.pos)
        }
        is ShowBlockMenuEvent -> {
            // Only CALLOUT and CODE_BLOCK send a key; every other block type is deleted silently.
            when (BlockType.fromType(event.blockType)) {
                BlockType.CALLOUT -> {
                    track?.invoke("callout_bottom_delete")
                }
                BlockType.CODE_BLOCK -> {
                    track?.invoke("codeblock_bottom_delete")
                }
                else -> {

                }
            }
            // Deletion always follows tracking; with null commands the key is still sent but
            // nothing is removed.
            commands?.deleteSuperNoteBlock(event.pos)
        }
    }
})
