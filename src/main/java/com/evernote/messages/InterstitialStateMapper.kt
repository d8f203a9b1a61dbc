/*
 * Maps the screen's UI events to interstitial states, with one stream per event kind selected by
 * ofType, so each event produces a state in only its own stream; merging and subscribing are left
 * to the caller.
 */
package com.evernote.messages

import com.evernote.messages.InterstitialState.InterstitialAction.*
import io.reactivex.Observable

class InterstitialStateMapper(
        private val uiEvents: Observable<UiEvent>,
        private val monthlySku: String,
        private val yearlySku: String,
        private val variantEnabled: Boolean) {

    /**
     * Because of take(1), the show stream emits at most once per subscription and ignores later
     * ShowInterstitial events, while purchase, close and dialog events map on every emission.
     */
    fun createStateStreams(): List<Observable<InterstitialState>> {
        return listOf(
                uiEvents.ofType(UiEvent.ShowInterstitial::class.java)
                        .take(1)
                        .map { if (variantEnabled)
                            // variantEnabled is fixed at construction, so every show emission from
                            // this mapper picks the same action.
                            InterstitialState(SHOW_INTERSTITIAL_VARIANT)
                        else
                            InterstitialState(SHOW_INTERSTITIAL) },
                uiEvents.ofType(UiEvent.Purchase::class.java)
                        .map { InterstitialState(
                                PURCHASE,
                                selectSkuInfo(it.isMonthlySubscription),
                                TrackingInfo(trackCtaClick = it.trackCtaClick)) },
                uiEvents.ofType(UiEvent.CloseInterstitial::class.java)
                        .map { InterstitialState(
                                CLOSE_INTERSTITIAL,
                                trackingInfo = TrackingInfo(trackCloseButtonClick = it.trackCloseButtonClick)) },
                uiEvents.ofType(UiEvent.ShowDialog::class.java)
                        .map { InterstitialState(InterstitialState.InterstitialAction.SHOW_DIALOG) },
                uiEvents.ofType(UiEvent.CloseDialog::class.java)
                        .map { InterstitialState(InterstitialState.InterstitialAction.CLOSE_DIALOG) }
        )
    }

    // "mo" marks the monthly subscription, "yr" the yearly one
    private fun selectSkuInfo(monthly: Boolean): SubscriptionInfo {
        // For example, a Purchase with isMonthlySubscription true yields SubscriptionInfo("mo",
        // monthlySku), and false yields the yearly pair.
        return if (monthly) {
            SubscriptionInfo("mo", monthlySku)
        } else {
            SubscriptionInfo("yr", yearlySku)
        }
    }

}
