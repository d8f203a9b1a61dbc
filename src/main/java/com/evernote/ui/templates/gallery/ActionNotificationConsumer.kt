/*
 * Each action-notification response from a reactive stream is turned into a message by the
 * fragment's event parser and sent as an ActionNotification response through the fragment's
 * bridge.
 */
package com.evernote.ui.templates.gallery

import bridge.commands.ResponseType
import com.evernote.android.ce.event.ActionNotificationResponse

internal class ActionNotificationConsumer(
    private val fragment: TemplateGalleryFragment
) : io.reactivex.functions.Consumer<ActionNotificationResponse> {
    override fun accept(response: ActionNotificationResponse) {
        // The response is sent right away, inside accept.
        fragment.bridge.sendResponse(
                ResponseType.ActionNotification,
                fragment
                        .eventParser
                        .toMessage(response)
        ).subscribe()
    }
}
