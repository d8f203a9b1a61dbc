/*
 * Responds to a GetAudioWaveDataEvent by finding the note's attachment from the event's hash and
 * reference, then queueing a waveform request for that attachment with the event's count. The note
 * guid comes from the context fragment. The attachment lookup reports through a callback, so the
 * waveform step runs only inside the getResources callback.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import com.evernote.note.composer.richtext.jsexec.AttachmentCe
import logging.Logger2

/**
 * - GetAudioWaveDataEvent
 */
class AudioWaveDataHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is GetAudioWaveDataEvent
    }

    override fun handle(ceEvent: CeEvent, eventContext: EventContext) {
        if (ceEvent is GetAudioWaveDataEvent) {
            // A missing fragment and a fragment without a guid both give null here, which logs and
            // ends the handling.
            val noteGuid = eventContext.fragment?.getNoteGuid()
            if (noteGuid == null) {
                if (Logger2.isLoggable(5, null)) {
                    Logger2.log(5, null, null, "note guid is null.")
                }
                return
            }
            val noteDataManager = eventContext.noteDataManager
            // A null noteDataManager skips the lookup without logging, so no waveform is queued.
            noteDataManager?.getResources(
                noteGuid,
                ceEvent.hash,
                ceEvent.reference,
                true
            ) { attachments: List<AttachmentCe> ->
                val attachment = attachments.firstOrNull()
                // Only the first returned attachment is used. An empty list logs and leaves the
                // callback without queueing anything.
                if (attachment == null) {
                    if (Logger2.isLoggable(5, null)) {
                        Logger2.log(5, null, null, "attachment is not loaded yet.")
                    }
                    return@getResources
                }
                val dataManager = eventContext.audioDataManager
                dataManager.enqueueWaveform(ceEvent.count, attachment)
            }
        }
    }
}
