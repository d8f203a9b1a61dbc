/*
 * Groups the values Gson writes or reads for the paywall web view setup: free-trial status, a
 * string code, service level, locale, dark mode, separate discount and promo code strings for the
 * free trial and for the paywall, the trial period, and a list of level entries.
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.google.gson.annotations.SerializedName

/**
 * Some JSON keys differ from the property names: freeTrialStatus maps to freetrialStatus, unlike
 * PaywallInfo, and the free-trial discount and promo code use the bare keys discount and
 * promoCode.
 */
@Keep
data class PaywallWebviewSetupInfo(
    @SerializedName("freetrialStatus")
    val freeTrialStatus: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("currentServiceLevel")
    val currentServiceLevel: Int,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("darkmode")
    val darkmode: Boolean,
    @SerializedName("discount")
    val discountForFreeTrial: String,
    @SerializedName("promoCode")
    val promoCodeForFreeTrial: String,
    @SerializedName("discountForPaywall")
    val discountForPaywall: String,
    @SerializedName("promoCodeForPaywall")
    val promoCodeForPaywall: String,
    @SerializedName("freeTrialPeriod")
    val freeTrialPeriod: Long,
    @SerializedName("level")
    val level: List<SupernotePaywallData>
)
