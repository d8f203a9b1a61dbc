/*
 * Queues bridge requests and turns each into a script evaluated in one web view on the main
 * thread. Only the first initialize request is evaluated, and command scripts start only after
 * that evaluation reports back. Because the queue replays, commands accepted before then still run
 * afterwards, and every script is wrapped before evaluation.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import com.evernote.android.ce.webview.CeWebView
import com.jakewharton.rxrelay2.ReplayRelay
import io.reactivex.internal.operators.completable.CompletableCreate
import io.reactivex.internal.operators.observable.ObservableFlatMapCompletableCompletable
import logging.Logger2

/**
 * Opens a channel to a single [CeWebView], which receives [BridgeRequest]s and
 * evaluates them as script asynchronously.
 */
class CeWebViewJsBridge(internal val webView: CeWebView) : io.reactivex.functions.Consumer<@JvmSuppressWildcards BridgeRequest> {

    /**
     * Keeps every accepted request and replays it to each new subscriber; it must be declared
     * above init, which subscribes to it.
     */
    private val requests: ReplayRelay<BridgeRequest> = ReplayRelay.create()

    override fun accept(request: BridgeRequest) = requests.accept(request)

    init {
        // Completes once the first initialize script has been evaluated, and take(1) ignores any
        // later initialize request.
        val initialize = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableFlatMapCompletableCompletable(
                requests
                        .ofType(BridgeRequest.Initialize::class.java)
                        .take(1L), // only one time initialization per web view
                io.reactivex.functions.Function<BridgeRequest.Initialize, io.reactivex.Completable> { evaluateAsync(it.initRequest) },
                false))

        val command = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableFlatMapCompletableCompletable(
                requests.ofType(BridgeRequest.Command::class.java),
                io.reactivex.functions.Function<BridgeRequest.Command, io.reactivex.Completable> { evaluateAsync(it.command.buildScript()) },
                false))
                .doOnError(LogErrorConsumer)

        // andThen subscribes to commands only after initialize completes, so no command script
        // runs before the editor is initialized.
        initialize
                .andThen(command)
                .subscribe()
    }

    object LogErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Logger2.log(Log.ERROR, null, it, null)
        }
    }

    companion object {

        /**
         * Evaluation is subscribed on the main thread because the web view has to be called there.
         */
        private fun CeWebViewJsBridge.evaluateAsync(script: String?): io.reactivex.Completable {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(CompletableCreate(JsEvaluator(this, script)))
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }

        internal fun wrapScript(bridge: CeWebViewJsBridge, script: String?): String {
            // Script exceptions are caught and logged to the console, and a null script is
            // inserted as the text null.
            return "try{$script}catch(ex){console.error(ex);};".run {
                replace(("[" + Char(0x2029) + Char(0x200b) + Char(0x200c) + Char(0x200d) + Char(0xFEFF).toString() + "]").toRegex(), "");
            }.run {
                // The replacement text is regex-escaped, so each match becomes a backslash
                // followed by n.
                replace(("[" + Char(0x2028) + "]").toRegex(), "\\\\n")
            }
        }

    }

}
