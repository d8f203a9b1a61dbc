/*
 * Accepts an identified payload only when its request id equals the command's sequence number.
 */
package com.evernote.android.ce.javascript.bridge

import bridge.commands.Command

class CommandMatchPredicate(private val command: Command) : io.reactivex.functions.Predicate<JsMessage.IdentifiedPayload<*>> {

    override fun test(t: JsMessage.IdentifiedPayload<*>): Boolean {
        return command.sequenceNumber == t.requestId
    }

}
