/*
 * Binds process-start handling to the web socket process through AppProcess.WEB_SOCKET.
 */
package com.evernote.android.arch.appstart

class WSSocketProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.WEB_SOCKET
}
