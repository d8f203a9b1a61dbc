/*
 * Gson-mapped paywall record: one service level and its block configurations, read from the keys
 * serviceLevel and data.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as Json

@Keep
data class SupernotePaywallData(
    @Json("serviceLevel")
    val serviceLevel: Int,
    @Json("data")
    val blockDataList: List<SupernotePaywallBlockConfiguration>
)
