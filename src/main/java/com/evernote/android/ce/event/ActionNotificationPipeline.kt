/*
 * Shows action notifications one at a time and publishes each outcome, tagged with the request's
 * correlation id, on a shared relay. showRequest either displays a request at once or queues it,
 * keeping at most one pending request per type. A newer request of the type now on screen cancels
 * it. When a notification ends by result, timeout or cancel, currentItem is cleared on the main
 * thread and the oldest pending request is shown next. currentItem and pendingRequests are not
 * synchronized, so calls must run on the main thread.
 */
package com.evernote.android.ce.event

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import com.evernote.android.ce.binding.ActionSubmitResult
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ActionNotificationPipeline(
        private val factory: ActionNotificationFactory,
) {
    /**
     * Set when a notification starts and cleared when its Single finishes; it decides whether
     * showRequest displays or queues.
     */
    private var currentItem: Item? = null
    private val responseRelay: PublishRelay<ActionNotificationResponse> = PublishRelay.create()
    private val pendingRequests: MutableList<ActionNotificationRequest> = mutableListOf()

    fun observeResponses(): Observable<ActionNotificationResponse> = responseRelay

    @SuppressLint("CheckResult")
    @MainThread
    private fun showSnackbar(request: ActionNotificationRequest) {
        // Zero or negative timeouts fall back to 5000 ms. For example, a timeoutInMs of -1 gives
        // 5000, while 3000 stays 3000.
        val duration = request.timeoutInMs.takeIf { it > 0 } ?: DEFAULT_SNACKBAR_DURATION_IN_MILLIS
        // Fired by showRequest to end this notification early.
        val cancelTrigger = PublishRelay.create<Boolean>()
        currentItem = Item(request, cancelTrigger)
        // A timeout and a cancel both end as errors, which onErrorReturnItem turns into CANCELLED,
        // so the chain always succeeds and the queue keeps moving.
        factory.showNotification(request, duration)
                .timeout(duration, TimeUnit.MILLISECONDS)
                .takeUntil(cancelTrigger.toFlowable(BackpressureStrategy.LATEST))
                .onErrorReturnItem(ActionSubmitResult.CANCELLED)
                .map {
                    ActionNotificationResponse(request.correlationId, it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    //Current notification is done - show the next pending one, if any.
                    currentItem = null
                    // This runs before the response reaches responseRelay, so the next
                    // notification has already started when subscribers see the previous result.
                    pendingRequests.removeFirstOrNull()
                            ?.let(::showSnackbar)
                }
                .subscribe(responseRelay)
    }

    @MainThread
    fun showRequest(request: ActionNotificationRequest) {
        //Replace pending request with the same type.
        pendingRequests.removeAll { it.type == request.type }
        val current = this.currentItem
        //If nothing is shown now - just show this request.
        if (current == null) {
            showSnackbar(request)
        } else {
            //Request is pending now.
            pendingRequests.add(request)
            //If request of the same type is currently shown - close its notification to show the
            // pending one.
            if (current.request.type == request.type) {
                // The cancelled item answers CANCELLED, and then the oldest pending request is
                // shown, which need not be this one if other types are queued. Example: while A is
                // shown with pending [B], a new A gives [B, A], so B shows before the new A.
                current.cancelTrigger.accept(true)
            }
        }
    }

    /**
     * Pairs the shown request with the relay that can cancel it.
     */
    private class Item(
            val request: ActionNotificationRequest,
            val cancelTrigger: Relay<Boolean>,
    )

    companion object {
        private const val DEFAULT_SNACKBAR_DURATION_IN_MILLIS = 5_000L
    }
}
