/*
 * Notification request decoded from JSON; its timeout arrives in seconds and is exposed in
 * milliseconds.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActionNotificationRequest(
        val correlationId: String,
        val type: String,
        val messageText: String,
        val actionText: String? = null,
        @Json(name = "timeout")
        internal val timeoutInSeconds: Float = -1f
) : CeEvent() {
    /**
     * Negative timeouts pass through unchanged and others are scaled. For example, 2.5 s gives
     * 2500, -1 gives -1, and 0 gives 0, which the pipeline replaces with its default.
     */
    val timeoutInMs: Long = (timeoutInSeconds.takeIf { it < 0f } ?: timeoutInSeconds * 1000L)
            .toLong()
}
