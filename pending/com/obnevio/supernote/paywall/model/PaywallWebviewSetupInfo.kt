package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import json.SerializedKey

/**
 * Kept for reflective JSON mapping. The trial status key is spelled "freetrialStatus" here but
 * "freeTrialStatus" in PaywallInfo, so renaming one to match the other changes the JSON produced.
 * "discount" and "promoCode" feed the free-trial fields, and "level" carries the paywall data
 * list.
 */
@Keep
data class PaywallWebviewSetupInfo(
    @SerializedKey("freetrialStatus")
    val freeTrialStatus: Int,
    @SerializedKey("code")
    val code: String,
    @SerializedKey("currentServiceLevel")
    val currentServiceLevel: Int,
    @SerializedKey("locale")
    val locale: String,
    @SerializedKey("darkmode")
    val darkmode: Boolean,
    @SerializedKey("discount")
    val discountForFreeTrial: String,
    @SerializedKey("promoCode")
    val promoCodeForFreeTrial: String,
    @SerializedKey("discountForPaywall")
    val discountForPaywall: String,
    @SerializedKey("promoCodeForPaywall")
    val promoCodeForPaywall: String,
    @SerializedKey("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedKey("level")
    val level: List<SupernotePaywallData>
)
