package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import json.SerializedKey

/**
 * Kept because fields are mapped reflectively by their serialized keys. The "data" key fills
 * paywallData, and the nested commonResponse carries the status code and message.
 */
@Keep
data class PaywallInfo(
    @SerializedKey("commonResponse")
    val commonResponse: CommonResponse,
    @SerializedKey("freeTrialStatus")
    val freeTrialStatus: Int,
    @SerializedKey("startTime")
    val startTime: Long,
    @SerializedKey("endTime")
    val endTime: Long,
    @SerializedKey("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedKey("data")
    val paywallData: List<SupernotePaywallData>
)
