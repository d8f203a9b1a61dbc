/*
 * Covers two event types, chosen by mode: mode 0 reports an RTE conversion result, and any other
 * mode opens an attachment menu. Both branches act only when the context fragment is a
 * SuperNoteFragment. The menu type comes from the attachment's MIME type and the account's
 * transcription flags.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.Global2
import com.evernote.util.MimeUtil
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.AddToLibraryOption
import com.obnevio.supernote.note.dialogs.NoteMenuType
import resource.ResourceState

internal class ConvertRteOrAttachmentHandler(
        private val mode: Int
) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (mode) {
            0 -> event is ConvertRteFinishedEvent
            else -> event is OpenAttachmentMenuEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (mode) {
            0 -> {
                if (context.fragment is SuperNoteFragment && event is ConvertRteFinishedEvent) {
                    // A code that matches no known result is handled as a failure.
                    context.fragment.onRteConversionResult(ConvertResult.values().find { it.code == event.code } ?: ConvertResult.FAILED)
                }
            }
            else -> {
                if (event is OpenAttachmentMenuEvent && context.fragment is SuperNoteFragment) {
                    // Used for any MIME type that is neither audio nor video.
                    var menuType = NoteMenuType.ATTACHMENT_IN_NOTE
                    if (MimeUtil.isAudioMimeType(event.mime)) {
                        // 音频
                        val enableTranscribe = (Global2.accountManager().account.let {
                            it.isLoggedIn && it.info().isTranscribeAvailable() && !it.info().isTranscribeDisabled()
                        })
                        menuType = if (enableTranscribe) {
                            NoteMenuType.AUDIO_TRANSCRIBE
                        } else {
                            NoteMenuType.AUDIO
                        }
                    } else if (MimeUtil.isVideoMimeType(event.mime)) {
                        // 视频
                        menuType = NoteMenuType.VIDEO
                    }
                    // The add-to-library option is enabled only when the event's state string
                    // equals the name of ResourceState.loaded. It is disabled otherwise, including
                    // when the state is null. Menu types without this option are left unchanged.
                    menuType.options.find { it == AddToLibraryOption }?.apply {
                        enabled = ResourceState.loaded.name == event.state
                    }
                    (context.fragment as SuperNoteFragment).showBlockOptions(menuType.options, event)
                }
            }
        }
    }
}
