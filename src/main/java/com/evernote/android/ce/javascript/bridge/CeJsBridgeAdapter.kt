/*
 * Wraps CeJsBridge with request and response calls and ties the web view to an Android lifecycle.
 * sendResponse and sendCommand build a Command tagged with the editor type, hand it to
 * CommandRelayConsumer when the returned Single is subscribed, and then wait for the first
 * VoidPayload that CommandMatchPredicate accepts. observeEvents and observeRequests expose the
 * page's events and notifications on the JavaScript scheduler. ON_CREATE prepares the web view and
 * loads the editor source, and ON_DESTROY disposes that loading chain.
 */
package com.evernote.android.ce.javascript.bridge

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.evernote.android.ce.webview.CeWebView
import bridge.commands.Command
import bridge.commands.JsCommandType
import bridge.commands.ResponseType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.single.SingleFlatMapCompletable
import java.util.Objects
import ce.dispatch.EditorManager
import release.ReleaseType
import download.DownloadLatestCeResolver
import io.reactivex.Single
import io.reactivex.Observable
import io.reactivex.Scheduler

class CeJsBridgeAdapter(
        internal val bridgeChannel: CeJsBridge,
        private val javascriptScheduler: Scheduler,
        internal val webUrlSource: DownloadLatestCeResolver,
        internal val editorController: EditorManager,
        internal val urlBuilder: EditorUrlBuilder,
        private val releaseType: ReleaseType,
        internal val webView: CeWebView) : LifecycleObserver {

    private val disposables = CompositeDisposable()

    fun sendResponse(command: ResponseType, commandData: String?): Single<JsMessage.IdentifiedPayload.VoidPayload> {
        // The editor type is what goes into Command.create as the session token.
        val sessionToken = urlBuilder.editorType
        val request = Command.create(command, commandData, sessionToken)

        // Nothing is sent until the Single is subscribed, and each new subscription triggers the
        // hand-off again. The relay never completes, so firstOrError cannot fail for lack of
        // items, and without a matching reply the Single stays pending.
        return bridgeChannel.getCommandObservable()
                .observeOn(javascriptScheduler)
                .doOnSubscribe(CommandRelayConsumer(this, request))
                .ofType(JsMessage.IdentifiedPayload.VoidPayload::class.java)
                .filter(CommandMatchPredicate(request))
                .firstOrError()
                .doOnSuccess(CommandExecutedLogger(request))
                .doOnError(ExecErrorConsumer(request))
    }

    /**
     * Same flow as sendResponse except for the typed command with arbitrary data and the failure
     * handler used.
     */
    fun sendCommand(command: JsCommandType, commandData: Any?): Single<JsMessage.IdentifiedPayload.VoidPayload> {
        val sessionToken = urlBuilder.editorType
        val request = Command.create(command, commandData, sessionToken)

        return bridgeChannel.getCommandObservable()
                .observeOn(javascriptScheduler)
                .doOnSubscribe(CommandRelayConsumer(this, request))
                .ofType(JsMessage.IdentifiedPayload.VoidPayload::class.java)
                .filter(CommandMatchPredicate(request))
                .firstOrError()
                .doOnSuccess(CommandExecutedLogger(request))
                .doOnError(CommandFailureConsumer(request))
    }

    /**
     * Unlike the send methods, the type filter runs before the scheduler switch, so only matching
     * messages are queued onto it.
     */
    fun observeEvents(): Observable<JsMessage.CeEventMessage> {
        return bridgeChannel.getCommandObservable()
                .ofType(JsMessage.CeEventMessage::class.java)
                .observeOn(javascriptScheduler)
    }

    fun observeRequests(): Observable<JsMessage.CeNotificationMessage> {
        return bridgeChannel.getCommandObservable()
                .ofType(JsMessage.CeNotificationMessage::class.java)
                .observeOn(javascriptScheduler)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        val settings = webView.settings

        // An empty page is loaded at once; the editor itself is loaded later through the
        // asynchronous chain below.
        settings.allowFileAccess = true
        webView.loadData("", "text/html", null)

        // enable debugging
        if (releaseType.isInternalBuild) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The errors are logged here, and observeOn moves the result to the main thread, so
        // WebViewUrlMapper touches the WebView on the thread Android requires.
        val webViewSource = Single.just(false)
                .flatMap(EditorUrlMapper(this))
                .doOnError(ErrorLogger.instance)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val mapper = WebViewUrlMapper(this)
        Objects.requireNonNull(webViewSource)
        // Builds the same operator that flatMapCompletable would, and its disposable is kept so
        // onDestroy can cancel a load still in progress.
        disposables.add(io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFlatMapCompletable(webViewSource, mapper)).subscribe())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // A disposed CompositeDisposable also disposes anything added later, so this adapter
        // cannot be started again.
        disposables.dispose()
    }

}
