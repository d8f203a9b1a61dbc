/*
 * Describes a bridge action: execute a command, or do nothing.
 */
package com.evernote.android.ce.javascript.bridge

import bridge.commands.Command

sealed class BridgeAction {

    /**
     * Execute a [Command].
     */
    data class ExecCommand(val command: Command) : BridgeAction()

    object NoopAction : BridgeAction()

}
