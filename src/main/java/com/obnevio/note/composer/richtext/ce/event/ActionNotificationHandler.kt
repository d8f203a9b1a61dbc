/*
 * Passes editor notification requests to the notification pipeline by posting the call to the
 * context's handler rather than running it on the calling thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

class ActionNotificationHandler : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return event is ActionNotificationRequest
    }

    override fun handle(event: CeEvent, context: EventContext) {
        if (event is ActionNotificationRequest) {
            // If either the handler or the pipeline is null, the request is dropped without any
            // error.
            context.handler?.post {
                context.notificationPipeline?.showRequest(event)
            }
        }
    }
}
