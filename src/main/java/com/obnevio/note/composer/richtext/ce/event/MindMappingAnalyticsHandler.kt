/*
 * Turns a MindMappingAnalyticsEvent into a tracker call. It fills AnalyticsParams with the event's
 * label and category, adds note and user custom dimensions, and passes the result to
 * Tracker2.track.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.client.tracker.Tracker2
import com.evernote.util.Global
import com.obnevio.mindmap.analytics.AnalyticsParams
import tracking.event.CustomDimension

class MindMappingAnalyticsHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is MindMappingAnalyticsEvent
    }

    override fun handle(ceEvent: CeEvent, eventContext: EventContext) {
        if (ceEvent is MindMappingAnalyticsEvent) {
            val action = ceEvent.action
            val params = AnalyticsParams()
            // A null label or category becomes an empty string, so the tracker gets a non-null
            // value for both.
            params.label = ceEvent.label ?: ""
            params.category = ceEvent.category ?: ""
            // Without a fragment or note guid, the note dimension is still sent, as an empty
            // string.
            val noteId = eventContext.fragment?.getNoteGuid() ?: ""
            params.addParam(Pair(CustomDimension.NOTE_ID, noteId))
            // The user id comes from the globally active account, not from eventContext.account.
            val userId = Global.accountManager()
                .account
                .userId
                .toString()
            params.addParam(Pair(CustomDimension.USER_ID, userId))
            Tracker2.track(
                params.category,
                action,
                params.label,
                params.params,
                null
            )
        }
    }
}
