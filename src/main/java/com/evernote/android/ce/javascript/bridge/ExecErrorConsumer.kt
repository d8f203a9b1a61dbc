/*
 * Logs a throwable at error level along with its command, only when error logging is enabled.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import bridge.commands.Command
import logging.Logger2

class ExecErrorConsumer(private val command: Command) : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        if (Logger2.isLoggable(Log.ERROR, null)) {
            Logger2.log(Log.ERROR, null, t, "Could not execute command :: $command")
        }
    }

}
