/*
 * Handles three editor event kinds selected by the constructor variant: 0 passes collaborator
 * awareness changes to the fragment, 1 shows a super-note dialog for video insert requests, and
 * any other value shows a paywall with the event's code. Every branch acts only when the context
 * fragment is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertVideoEvent
import com.evernote.android.ce.event.SuperNoteBlockPaywallEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.ShowSuperNoteDialogRunnable
import app.log2.LogRouter

class AwarenessVideoPaywallHandler(private val variant: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (variant) {
            0 -> event is AwarenessChangeEvent

            1 -> event is InsertVideoEvent

            else -> event is SuperNoteBlockPaywallEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (variant) {
            0 -> {
                if (context.fragment is SuperNoteFragment && event is AwarenessChangeEvent) {
                    // The user-count message is built and logged only when LogRouter reports level
                    // 3 as loggable.
                    if (LogRouter.isLoggable(3, null)) {
                        LogRouter.log(3, null, null, "##### AwarenessChangeEventHandler === ${event.userList.size}")
                    }
                    context.fragment?.onAwarenessChange(event.userList)
                }
            }

            1 -> {
                if (event is InsertVideoEvent) {
                    // requireActivity throws if the fragment is not attached to an activity.
                    // runOnUiThread runs the runnable at once when called on the main thread and
                    // posts it otherwise.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).requireActivity().runOnUiThread(ShowSuperNoteDialogRunnable((context.fragment as SuperNoteFragment)))
                    }
                }
            }

            else -> {
                if (event is SuperNoteBlockPaywallEvent) {
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).showPaywall(event.code)
                    }
                }
            }
        }

    }
}
