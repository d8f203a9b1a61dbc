/*
 * Opens the content behind the menu's event: links and bookmarks through fragment.openUrl,
 * attachments through a parsed URI plus MIME type. Tracking keys are sent first.
 */
package com.obnevio.supernote.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeUtil
import com.obnevio.oldEverTask.R

object PreviewOption : SuperNoteOption(R.string.preview, { fragment, commands, event, track ->
    when (event) {
        is LinkMenuEvent -> {
            track?.invoke("associatednotes_bottom_preview")
            fragment?.openUrl(event.href)
        }
        is OpenAttachmentMenuEvent -> {
            // Only video attachments send a tracking key; other MIME types open untracked.
            if(MimeUtil.isVideoMimeType(event.mime)){
                track?.invoke("video_bottom_preview")
            }
            fragment?.openAttachmentUri(Uri.parse(event.url), event.mime)
        }
        is BookmarkEvent -> {
            track?.invoke("bookmark_bottom_preview")
            fragment?.openUrl(event.url)
        }
    }
})
