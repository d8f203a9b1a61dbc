/*
 * Connects the editor web page to native code in both directions. The object registers itself as a
 * JavaScript interface, and each callback from the page is wrapped as a JsMessage and pushed to
 * commandRelay, which callers read through getCommandObservable. Native actions enter through the
 * eventRelay consumer: ExecCommand actions become BridgeRequest.Command values for the current
 * executor, and a NoopAction tears that subscription down and binds a fresh executor. A one-time
 * initialization, started by the page's ready event or by onWebViewLoaded, sends the initializer
 * script to the executor.
 */
package com.evernote.android.ce.javascript.bridge

import android.annotation.SuppressLint
import android.util.Log
import android.webkit.JavascriptInterface
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CeNotification
import com.evernote.android.ce.webview.CeWebView
import com.jakewharton.rxrelay2.PublishRelay
import editor.EditorType
import app.initializer.InitializerProvider
import io.reactivex.disposables.CompositeDisposable
import app.log2.LogRouter
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

@SuppressLint("CheckResult")
class CeJsBridge(
        private val ceJsInitializer: InitializerProvider,
        webView: CeWebView,
        private val infoProvider: EditorUrlBuilder,
        private val jsExecutorProvider: javax.inject.Provider<CeWebViewJsBridge>,
        private val javascriptScheduler: Scheduler,
        private val ceEventParser: CeJavascriptEventParser) {

    /**
     * Set by the first initialize call and never cleared, not even by a NoopAction reset, so
     * initialization runs at most once per bridge.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Carries page-to-native messages; a PublishRelay keeps no history, so messages that arrive
     * while no one is subscribed are lost.
     */
    private val commandRelay: PublishRelay<JsMessage> = PublishRelay.create()

    private val eventRelay: PublishRelay<BridgeAction> = PublishRelay.create()

    /**
     * Replaced on each reset; subscribeToEvents always binds whichever executor is current when it
     * runs.
     */
    private var executor = jsExecutorProvider.get()

    /**
     * Holds only the ExecCommand subscription, so clearing it on reset leaves the NoopAction
     * handler and the initializer subscription running.
     */
    private val disposables = CompositeDisposable()

    fun getEventConsumer(): Consumer<BridgeAction> {
        return eventRelay
    }

    fun getCommandObservable(): Observable<JsMessage> {
        return commandRelay
    }

    init {
        // With an empty editor type the page reaches this object as noteEditor; otherwise the
        // editor type is the JavaScript name.
        if (infoProvider.editorType.isEmpty()) {
            webView.addJavascriptInterface(this, "noteEditor")
        } else {
            webView.addJavascriptInterface(this, infoProvider.editorType)
        }

        subscribeToEvents()

        eventRelay.ofType(BridgeAction.NoopAction::class.java)
                .subscribe(Consumer<BridgeAction.NoopAction> {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "Resetting CeJsBridge...")
                    }

                    // Order matters: the old subscription is dropped first, then a new executor is
                    // fetched, and only then resubscribed; resubscribing before the swap would
                    // bind the old executor again.
                    disposables.clear()

                    executor = jsExecutorProvider.get()

                    subscribeToEvents()
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    private fun initialize() {
        // JavascriptInterface callbacks run off the main thread, so compareAndSet lets only the
        // first of ready or onWebViewLoaded proceed even if they race.
        val shouldStart = initialized.compareAndSet(false, true)
        if (!shouldStart) {
            return
        }

        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "setup ....")
        }

        // Each initializer string is wrapped as BridgeRequest.Initialize and delivered to the
        // executor on the JavaScript scheduler.
        ceJsInitializer.generateInitializer()
                .observeOn(javascriptScheduler)
                .map(StringToRequestMapper.instance)
                .subscribe(executor)
    }

    private fun subscribeToEvents() {
        // Only ExecCommand actions reach the executor here; NoopAction is handled by the
        // subscription in init.
        disposables.add(eventRelay
                .ofType(BridgeAction.ExecCommand::class.java)
                .map(EventToResponseMapper.instance)
                .subscribe(executor))
    }

    @JavascriptInterface
    fun commandEnabled(commandId: Int, isEnabled: Boolean) {
        if (LogRouter.isLoggable(Log.VERBOSE, null)) {
            LogRouter.log(Log.VERBOSE, null, null, "command for id $commandId - enabled :: $isEnabled")
        }

        // The command id travels with each payload so a waiting sender can match the reply to its
        // request.
        commandRelay.accept(JsMessage.IdentifiedPayload.FlagPayload(commandId, isEnabled))
    }

    @JavascriptInterface
    fun commandExecuted(commandId: Int) {
        if (LogRouter.isLoggable(Log.VERBOSE, null)) {
            LogRouter.log(Log.VERBOSE, null, null, "command executed for id $commandId")
        }

        commandRelay.accept(JsMessage.IdentifiedPayload.VoidPayload(commandId))
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun handleJavascriptEvent(eventName: String, info: String): Boolean {
        if (LogRouter.isLoggable(Log.INFO, null)) {
            LogRouter.log(Log.INFO, null, null, "handleJavascriptEvent: eventName=$eventName")
        }

        var handled = false

        // For other template types a ready event is not special and goes through the notification
        // and parser path below.
        if (eventName == "ready" && infoProvider.templateType == EditorType.SUPERNOTE) {
            initialize()
            handled = true
        } else {
            // unwrap the payload from its "info" field
            var updatedEvent = info
            if (infoProvider.templateType == EditorType.SUPERNOTE) {
                try {
                    // For SUPERNOTE the payload is unwrapped, so info {"info":"abc"} yields "abc";
                    // text that is not JSON is logged and passed on unchanged, as is JSON without
                    // an info key.
                    val json = JSONObject(info)
                    if (json.has("info")) {
                        updatedEvent = json.optString("info")
                    }
                } catch (e: Throwable) {
                    LogRouter.log(Log.ERROR, null, e, null)
                }

            }

            // handle notifications
            CeNotification.fromEventName(eventName)?.also { notification ->
                if (notification.isSensitive()) {
                    // Sensitive notifications are logged without their payload.
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "Received notification 'eventName'")
                    }
                } else {
                    if (LogRouter.isLoggable(Log.DEBUG, null)) {
                        LogRouter.log(Log.DEBUG, null, null, "Received notification 'eventName' with JSON payload: $updatedEvent")
                    }
                }

                commandRelay.accept(JsMessage.CeNotificationMessage(notification, updatedEvent))

                handled = true
            } ?: run {
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "Unhandled CE notification $eventName")
                }
            }


            // handle single Javascript events
            if (!handled) {
                // The parser yields null for events it does not know; accept returns Unit, so the
                // let result is non-null exactly when an event was parsed and forwarded.
                handled = ceEventParser.parse(eventName, updatedEvent)?.let { event ->
                    commandRelay.accept(JsMessage.CeEventMessage(event))
                } != null
            }
        }

        return handled
    }

    @JavascriptInterface
    fun onWebViewLoaded() {
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "onWebViewLoaded is called")
        }
        // For non-SUPERNOTE templates this is the only call that starts initialization.
        initialize()
    }

    @JavascriptInterface
    fun onWebViewResized() {
        // Only logs; no message is forwarded for resize or version callbacks.
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "on web view resized")
        }
    }

    @JavascriptInterface
    fun sendData(commandId: Int, data: String) {
        if (LogRouter.isLoggable(Log.VERBOSE, null)) {
            LogRouter.log(Log.VERBOSE, null, null, "data returned for $commandId with value $data")
        }

        commandRelay.accept(JsMessage.IdentifiedPayload.StringPayload(commandId, data))
    }

    @SuppressLint("CheckResult")
    @JavascriptInterface
    fun sendState(commandId: Int, state: Boolean) {
        if (LogRouter.isLoggable(Log.VERBOSE, null)) {
            LogRouter.log(Log.VERBOSE, null, null, "send state callback for id $commandId - state :: $state")
        }
        commandRelay.accept(JsMessage.IdentifiedPayload.BooleanPayload(commandId, state))
    }

    @JavascriptInterface
    fun setVersion(version: String) {
        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "set version called :: $version")
        }
    }

    /**
     * Stateless, so the single shared instance can serve every subscription.
     */
    private class EventToResponseMapper : Function<BridgeAction.ExecCommand, BridgeRequest> {
        override fun apply(action: BridgeAction.ExecCommand): BridgeRequest {
            return BridgeRequest.Command(action.command)
        }

        companion object {
            val instance = EventToResponseMapper()
        }
    }

    private class StringToRequestMapper : Function<String, BridgeRequest> {
        override fun apply(s: String): BridgeRequest {
            return BridgeRequest.Initialize(s)
        }

        companion object {
            val instance = StringToRequestMapper()
        }
    }
}
