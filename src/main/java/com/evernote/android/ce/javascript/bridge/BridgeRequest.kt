package com.evernote.android.ce.javascript.bridge

/**
 * Represents a request to the [CeWebViewJsBridge].
 */
sealed class BridgeRequest {

    /**
     * Request that the editor initialize itself.
     */
    data class Initialize(val initRequest: String?) : BridgeRequest()

    /**
     * Executes a [bridge.commands.Command] in the editor.
     */
    data class Command(val command: bridge.commands.Command) : BridgeRequest()

}
