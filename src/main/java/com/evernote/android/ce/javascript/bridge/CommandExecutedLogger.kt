/*
 * Logs at info level that its command was executed, only when info logging is enabled, and ignores
 * the identified payload it receives.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import bridge.commands.Command
import logging.Logger2

class CommandExecutedLogger(private val command: Command) : io.reactivex.functions.Consumer<JsMessage.IdentifiedPayload<*>> {

    override fun accept(payload: JsMessage.IdentifiedPayload<*>?) {
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.log(Log.INFO, null, null, "Command executed :: $command")
        }
    }

}
