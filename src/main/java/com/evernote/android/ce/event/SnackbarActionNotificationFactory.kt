/*
 * Shows a snackbar for an action notification request and reports through a Single whether the
 * user tapped its action. A callable builds and shows the snackbar on the main thread, and its
 * first dismiss event is mapped to ACTION or CANCELLED. That result races the root view's detach,
 * which counts as CANCELLED. When either one finishes, or when the Single is disposed, the stored
 * snackbar is dismissed.
 */
package com.evernote.android.ce.event

import android.view.View

import com.evernote.android.ce.binding.ActionSubmitResult
import com.google.android.material.snackbar.Snackbar

import com.jakewharton.rxbinding3.material.dismisses
import com.jakewharton.rxbinding3.view.detaches
import io.reactivex.internal.operators.single.SingleDoFinally
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.internal.operators.single.SingleSubscribeOn

import java.util.concurrent.Callable

import io.reactivex.Single

class SnackbarActionNotificationFactory(private val snackbarRoot: View) : ActionNotificationFactory {
    override fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult> {
        // This is set inside the callable so that the doFinally step can dismiss the snackbar. It
        // stays null if the Single ends before the callable runs.
        var maybeSnackbar: Snackbar? = null
        val showSnackbar = Callable {
            val snackbar = toSnackbar(request, duration)
            snackbar.show()
            maybeSnackbar = snackbar
            snackbar
        }

        val result = io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(showSnackbar))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap { snackbar: Snackbar ->
                    snackbar.dismisses()
                            .map { event: Int ->
                                when (event) {
                                    // Only a dismissal caused by the action button counts as
                                    // ACTION. A swipe, a timeout and every other dismiss event map
                                    // to CANCELLED.
                                    Snackbar.Callback.DISMISS_EVENT_ACTION -> ActionSubmitResult.ACTION
                                    else -> ActionSubmitResult.CANCELLED
                                }
                            }
                            .first(ActionSubmitResult.CANCELLED)
                }
        val detaches = snackbarRoot.detaches()
        // ambWith keeps whichever Single signals first, so if the root detaches first the result
        // is CANCELLED.
        val untilDetached = result.ambWith(detaches.map { ActionSubmitResult.CANCELLED }.firstOrError())
        // Dismisses the snackbar once the single is over
        val dismissing = io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleDoFinally(untilDetached) { maybeSnackbar?.dismiss() })
        // Subscribing on the main thread keeps the snackbar calls and the detach listener on the
        // UI thread.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleSubscribeOn(dismissing, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()))
    }

    private fun toSnackbar(request: ActionNotificationRequest, duration: Long): Snackbar {
        return Snackbar.make(snackbarRoot, request.messageText, duration.toInt()).apply {
            request.actionText?.let { actionText ->
                // The outcome is read from the snackbar's dismiss event
                setAction(actionText) { }
            }
        }
    }
}
