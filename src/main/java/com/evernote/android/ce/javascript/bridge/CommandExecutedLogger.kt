package com.evernote.android.ce.javascript.bridge

import bridge.commands.Command
import logging.Logger2

class CommandExecutedLogger(private val command: Command) : io.reactivex.functions.Consumer<JsMessage.IdentifiedPayload<*>> {

    /**
     * The payload is ignored, and only the command is logged.
     */
    override fun accept(payload: JsMessage.IdentifiedPayload<*>?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "Command executed :: $command")
        }
    }

}
