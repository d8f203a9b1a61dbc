/*
 * Sends each JavaScript console message to LogRouter at the priority matching its level, logging
 * it only when that priority is loggable.
 */
package com.evernote.android.ce.webview

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import app.log2.LogRouter

/**
 * A debugging client which directs all console messages from JavaScript
 * to the app log.
 */
class LoggingWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val message = consoleMessage.message()
        when (consoleMessage.messageLevel()) {
            ConsoleMessage.MessageLevel.DEBUG -> if (LogRouter.isLoggable(Log.DEBUG, null)) LogRouter.log(Log.DEBUG, null, null, message)
            ConsoleMessage.MessageLevel.WARNING -> if (LogRouter.isLoggable(Log.WARN, null)) LogRouter.log(Log.WARN, null, null, message)
            ConsoleMessage.MessageLevel.ERROR -> if (LogRouter.isLoggable(Log.ERROR, null)) LogRouter.log(Log.ERROR, null, null, message)
            else -> if (LogRouter.isLoggable(Log.INFO, null)) LogRouter.log(Log.INFO, null, null, message)
        }
        // True marks the message as handled, so the WebView does not report it again itself.
        return true
    }
}
