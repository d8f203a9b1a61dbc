package com.evernote.android.ce.javascript.bridge

import bridge.commands.Command
import logging.Logs

class CommandExecutedLogger(private val command: Command) : wi.f_2<JsMessage.IdentifiedPayload<*>> {

    /**
     * The payload is ignored, and only the command is logged.
     */
    override fun accept(p0: JsMessage.IdentifiedPayload<*>?) {
        if (Logs.isLoggable(4, null)) {
            Logs.log(4, null, null, "Command executed :: $command")
        }
    }

}
