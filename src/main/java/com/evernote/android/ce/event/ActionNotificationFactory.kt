/*
 * Shows a notification for a request and reports its result as a Single.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ActionSubmitResult
import io.reactivex.Single

interface ActionNotificationFactory {
    fun showNotification(request: ActionNotificationRequest, duration: Long): Single<ActionSubmitResult>
}
