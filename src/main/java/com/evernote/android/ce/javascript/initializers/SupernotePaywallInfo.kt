/*
 * Gson-mapped top-level paywall payload: per-service-level limit records, the highest service
 * level, and an integer free-trial status.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as Json

@Keep
data class SupernotePaywallInfo(
    @Json("limit")
    val limit: List<SupernotePaywallData>,
    @Json("highestServiceLevel")
    val highestServiceLevel: Int,
    @Json("freetrialStatus")
    val freetrialStatus: Int,
)
