/*
 * Immutable snapshot of what the interstitial screen should do next, optionally carrying the
 * chosen subscription and click-tracking flags.
 */
package com.evernote.messages

data class InterstitialState(
        val state: InterstitialAction,
        val subscriptionInfo: SubscriptionInfo? = null,
        val trackingInfo: TrackingInfo = TrackingInfo(false, false)) {

    enum class InterstitialAction { SHOW_INTERSTITIAL,
        SHOW_INTERSTITIAL_VARIANT,
        PURCHASE,
        CLOSE_INTERSTITIAL,
        SHOW_DIALOG,
        CLOSE_DIALOG }
}
