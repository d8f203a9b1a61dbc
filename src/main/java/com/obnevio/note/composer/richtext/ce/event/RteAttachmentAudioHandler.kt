/*
 * Forwards three editor events to SuperNoteFragment by constructor variant: 0 reports a finished
 * RTE apply, 1 starts attaching a file, and any other value starts audio recording. Each branch
 * acts only when the context fragment is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.evernote.android.ce.event.StartRecordAudioEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Only 0 and 1 are matched explicitly, so every other variant value builds the recording handler.
 */
class RteAttachmentAudioHandler(private val variant: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (variant) {
            0 -> event is ApplyRteDoneEvent

            1 -> event is InsertAttachmentEvent

            else -> event is StartRecordAudioEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (variant) {
            0 -> {
                if (event is ApplyRteDoneEvent) {
                    // The event itself is passed to onApplyRteDone; attachFile and recordAudio
                    // take no arguments.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).onApplyRteDone(event)
                    }
                }
            }

            // 触发插入附件
            1 -> {
                if (event is InsertAttachmentEvent) {
                    // A fragment that is not a SuperNoteFragment drops the event without any
                    // error, even though canHandle still claims it.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).attachFile()
                    }
                }
            }

            // 触发录音
            else -> {
                if (event is StartRecordAudioEvent) {
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).recordAudio()
                    }
                }
            }
        }
    }
}
