/*
 * Carries a paywall response mapped by Gson: a nested CommonResponse status, free-trial status,
 * start and end times, trial period, and a list of paywall data entries.
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.google.gson.annotations.SerializedName

@Keep
data class PaywallInfo(
    @SerializedName("commonResponse")
    val commonResponse: CommonResponse,
    @SerializedName("freeTrialStatus")
    val freeTrialStatus: Int,
    @SerializedName("startTime")
    val startTime: Long,
    @SerializedName("endTime")
    val endTime: Long,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedName("data")
    val paywallData: List<SupernotePaywallData>
)
