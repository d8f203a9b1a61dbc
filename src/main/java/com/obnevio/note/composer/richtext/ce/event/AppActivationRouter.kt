/*
 * Routes one of three editor event kinds, chosen by the variant given at construction: 0 takes
 * app-activation events, 1 hides the smart-table mask, and any other value opens a block position.
 * The same variant drives both canHandle and handle, so an instance acts only on the type it
 * claims.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.evernote.android.ce.event.SmartTableActiveEvent
import com.obnevio.supernote.note.SuperNoteFragment

class AppActivationRouter(private val variant: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (variant) {
            0 -> event is ActivateAppCeEvent

            1 -> event is HideFullscreenBackgroundEvent

            else -> event is SmartTableActiveEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (variant) {
            0 -> {
                if (event is ActivateAppCeEvent) {
                    // Template-manager activations open the template gallery. A CE activation with
                    // a payload is parsed into a message and dispatched to the note data manager,
                    // so the payload is handled like another editor event. Any other app, or a CE
                    // activation without a payload, does nothing.
                    if (event.app == CeApp.TEMPLATE_MANAGER) {
                        context.fragment?.openTemplateGallery()
                    } else if (event.app == CeApp.CE && event.payload != null) {
                        // 当作是ce event处理
                        val msg = context.eventParser?.toMessage(event.payload!!)
                        // If the parser is missing or returns null, nothing is dispatched.
                        msg?.let {
                            context.noteDataManager?.dispatchMessage(msg)
                        }
                    }
                }
            }

            1 -> {
                if (event is HideFullscreenBackgroundEvent) {
                    // Only a SuperNoteFragment has the mask; any other fragment type ignores the
                    // event even though canHandle accepted it.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).setSmartTableMaskVisible(false)
                    }
                }
            }

            else -> {
                if (event is SmartTableActiveEvent) {
                    // The position and statistic state are passed through unchanged to
                    // openBlockPosition.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).openBlockPosition(event.pos, event.statisticState)
                    }
                }
            }
        }
    }
}
