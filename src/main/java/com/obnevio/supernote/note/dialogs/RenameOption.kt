/*
 * For attachment menus, sends an audio or video tracking key by MIME type, then passes hash,
 * reference and filename to fragment.previewAttachment.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.oldEverTask.R

object RenameOption : SuperNoteOption(R.string.rename, { fragment, commands, event, track ->
    when (event) {
        is OpenAttachmentMenuEvent -> {
            when {
                MimeUtil.isAudioMimeType(event.mime) -> {
                    // 音频气泡菜单点击
                    track?.invoke("audio_buttom_click_rename")
                }
                MimeUtil.isVideoMimeType(event.mime)  -> {
                    track?.invoke("video_bottom_rename")
                }
            }
            // Any exception from previewAttachment is caught and discarded, so a failure ends
            // silently.
            runCatching {
                fragment?.previewAttachment(event.hash, event.reference, event.filename)
            }
        }
    }
})
