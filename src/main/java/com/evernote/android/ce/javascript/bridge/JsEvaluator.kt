/*
 * Evaluates the wrapped script in the bridge's web view when subscribed, and completes when the
 * web view hands back a result.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import android.webkit.ValueCallback
import logging.Logger2

class JsEvaluator(
        private val bridge: CeWebViewJsBridge,
        private val script: String?) : io.reactivex.CompletableOnSubscribe {

    class EvaluationCallback(private val emitter: io.reactivex.CompletableEmitter) : ValueCallback<String> {
        /**
         * Completes on any result, null included, so the script's return value is ignored.
         */
        override fun onReceiveValue(evaluation: String?) {
            emitter.onComplete()
        }
    }

    override fun subscribe(emitter: io.reactivex.CompletableEmitter) {
        try {
            bridge.webView.evaluateJavascript(CeWebViewJsBridge.wrapScript(bridge, script), EvaluationCallback(emitter))
            if (Logger2.isLoggable(Log.INFO, null)) {
                Logger2.log(Log.INFO, null, null, "evalutation called - $script")
            }
        } catch (e: Exception) {
            // An exception from the evaluate call becomes an error on the Completable instead of
            // escaping subscribe.
            emitter.onError(e)
        }
    }
}
