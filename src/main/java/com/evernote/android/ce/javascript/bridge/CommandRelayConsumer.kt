package com.evernote.android.ce.javascript.bridge

import bridge.commands.Command
import io.reactivex.disposables.Disposable

/**
 * On subscription, forwards a [BridgeAction.ExecCommand] for the [Command]
 * to the adapter's [BridgeAction] consumer.
 */
class CommandRelayConsumer(
        private val adapter: CeJsBridgeAdapter,
        private val command: Command) : io.reactivex.functions.Consumer<@JvmSuppressWildcards Disposable> {

    /**
     * The disposable is ignored, and the command is sent at subscription time, before any reply
     * can arrive.
     */
    override fun accept(disposable: Disposable?) {
        adapter.bridgeChannel.getEventConsumer().accept(BridgeAction.ExecCommand(command))
    }

}
