/*
 * Kinds of bridge messages: payloads tagged with a request id, editor events and notifications
 * with data.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CeNotification

sealed class JsMessage {

    /**
     * requestId links a payload to the command whose sequence number matches it, as
     * CommandMatchPredicate checks; each subclass fixes the payload type.
     */
    sealed class IdentifiedPayload<out T>(val requestId: Int, val payload: T) : JsMessage() {

        // void payload
        class VoidPayload(requestId: Int) : IdentifiedPayload<Unit?>(requestId, null)

        // boolean flag payload
        class FlagPayload(requestId: Int, flag: Boolean) : IdentifiedPayload<Boolean>(requestId, flag)

        // boolean flag payload
        class BooleanPayload(requestId: Int, flag: Boolean) : IdentifiedPayload<Boolean>(requestId, flag)

        // general payload
        class StringPayload(requestId: Int, payload: String?) : IdentifiedPayload<String?>(requestId, payload)

    }

    data class CeEventMessage(val event: CeEvent?) : JsMessage()

    data class CeNotificationMessage(val notification: CeNotification?, val data: String) : JsMessage()

}
