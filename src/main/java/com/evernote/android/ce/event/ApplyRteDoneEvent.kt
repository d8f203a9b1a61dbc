/*
 * Event reporting an apply result with an optional message and two document strings; Keep stops
 * code shrinking from removing or renaming it.
 */
package com.evernote.android.ce.event

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ApplyRteDoneEvent(
    val applyRteSuccess: Boolean?,
    val message: String?,
    val yDocLocal: String?,
    val yDocRemote: String?
) : CeEvent()
