package com.evernote.android.ce.javascript.bridge

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import bm.k0
import com.evernote.android.ce.webview.CeWebView
import bridge.commands.Command
import bridge.commands.JsCommandType
import bridge.commands.ResponseType
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.operators.single.SingleFlatMapCompletable
import java.util.Objects
import ce.dispatch.EditorManager
import release.Logger2
import resolver.DownloadLatestCeResolver
import io.reactivex.Single
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * Tied to a lifecycle: the page source is loaded on create and cancelled on destroy.
 */
class CeJsBridgeAdapter(
        private val ceJsBridge: CeJsBridge,
        private val javascriptScheduler: Scheduler,
        private val downloadLatestCeResolver: DownloadLatestCeResolver,
        private val editorManager: EditorManager,
        private val infoProvider: LoginPageHost,
        private val releaseType: Logger2,
        private val webView: CeWebView) : LifecycleObserver {

    private val disposables = CompositeDisposable()

    fun executeCommand(command: ResponseType, commandData: String?): Single<JsMessage.IdentifiedPayload.VoidPayload> {
        // The JavaScript interface name is sent as the session token inside every command.
        val sessionToken = infoProvider.javascriptInterfaceName()
        val request = Command.create(command, commandData, sessionToken)

        // The request is sent through CommandRelayConsumer, and only VoidPayload replies accepted
        // by CommandMatchPredicate count as this command's answer.
        return ceJsBridge.getCommandObservable()
                .p0(javascriptScheduler)
                .B(CommandRelayConsumer(this, request))
                .Y(JsMessage.IdentifiedPayload.VoidPayload::class.java)
                .E(CommandMatchPredicate(request))
                .H()
                .j(CommandExecutedLogger(request))
                .h(ExecErrorConsumer(request))
    }

    /**
     * Same flow as executeCommand except for the typed command with arbitrary data and the failure
     * handler used.
     */
    fun executeCommandWithData(command: JsCommandType, commandData: Any?): Single<JsMessage.IdentifiedPayload.VoidPayload> {
        val sessionToken = infoProvider.javascriptInterfaceName()
        val request = Command.create(command, commandData, sessionToken)

        return ceJsBridge.getCommandObservable()
                .p0(javascriptScheduler)
                .B(CommandRelayConsumer(this, request))
                .Y(JsMessage.IdentifiedPayload.VoidPayload::class.java)
                .E(CommandMatchPredicate(request))
                .H()
                .j(CommandExecutedLogger(request))
                .h(CommandFailureConsumer(request))
    }

    fun observeJavascriptEvents(): Observable<JsMessage.CeEventMessage> {
        return ceJsBridge.getCommandObservable()
                .Y(JsMessage.CeEventMessage::class.java)
                .p0(javascriptScheduler)
    }

    fun observeNotifications(): Observable<JsMessage.CeNotificationMessage> {
        return ceJsBridge.getCommandObservable()
                .Y(JsMessage.CeNotificationMessage::class.java)
                .p0(javascriptScheduler)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() {
        val settings = webView.settings

        settings.allowFileAccess = true
        webView.loadData("", "text/html", null)

        // enable debugging
        if (releaseType.isInternalBuild) {
            // This setting is process-wide, so it enables debugging for every WebView in internal
            // builds.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // The source is resolved by WebViewSourceResolver with errors logged, then loaded by
        // WebViewUrlMapper. The subscription is stored so onDestroy can cancel it.
        val webViewSource = Single.just(false)
                .m(WebViewSourceResolver(this))
                .h(ErrorLogger.instance)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val mapper = WebViewUrlMapper(this)
        Objects.requireNonNull(webViewSource)
        k0.P(disposables, io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFlatMapCompletable(webViewSource, mapper)).n())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        // A disposed CompositeDisposable disposes anything added later, so a second onCreate on
        // this instance would not load.
        disposables.dispose()
    }

}
