/*
 * Turns UI events into interstitial states and logs an analytics event for each state it emits. At
 * construction, an InterstitialStateMapper is built from the UI event stream, the two SKU ids and
 * a flag taken from the experiment. onCreate merges the mapper's state streams into the bound
 * state, then subscribes to those same states for tracking. Every event is sent with
 * "upgrade_basic" and the offer code given to the constructor.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialStateMapper
import com.evernote.messages.UiEvent
import app.experiment.interstitial.TwoButtonGroup
import app.experiment.interstitial.TwoButtonInterstitialExperiment
import io.reactivex.internal.functions.Functions
import io.reactivex.Observable

class NoTierInterstitialViewModel(
    private val eventTracker: Tracker,
    private val offerCode: String,
    experiment: TwoButtonInterstitialExperiment
) : ObservableViewModel<InterstitialState, UiEvent>() {

    private val purchaseFlow = InterstitialStateMapper(
        uiEvents = observeUiEvents(),
        monthlySku = "premium_1mon",
        yearlySku = "premium_1year",
        variantEnabled = experiment.getGroup() == TwoButtonGroup.B_CONDENSED_BILLING_PICKER
    )

    override fun onCreate() {
        bindState(Observable.merge(purchaseFlow.createStateStreams()))

        // The tracking subscription lasts until the view model is destroyed.
        observeStates()
            .takeUntilDestroyed()
            .subscribe({ state ->
                when (state.state) {
                    InterstitialState.InterstitialAction.SHOW_INTERSTITIAL -> {
                        // Both interstitial variants log the same "saw" event, so the analytics
                        // cannot tell them apart.
                        eventTracker.logEvent("saw_device_interstitial", offerCode)
                    }
                    InterstitialState.InterstitialAction.SHOW_INTERSTITIAL_VARIANT -> {
                        eventTracker.logEvent("saw_device_interstitial", offerCode)
                    }
                    InterstitialState.InterstitialAction.CLOSE_INTERSTITIAL -> {
                        eventTracker.logEvent("cancel_device_interstitial", offerCode)
                    }
                    InterstitialState.InterstitialAction.SHOW_DIALOG -> {
                        // Moving to the dialog logs two events in order: first continue, then that
                        // the picker was seen.
                        eventTracker.logEvent("continue_device_interstitial", offerCode)
                        eventTracker.logEvent("saw_picker", offerCode)
                    }
                    InterstitialState.InterstitialAction.CLOSE_DIALOG -> {
                        eventTracker.logEvent("cancel_picker", offerCode)
                    }
                    InterstitialState.InterstitialAction.PURCHASE -> {
                        // If subscriptionInfo is null, the template yields
                        // "selected_premium_null".
                        eventTracker.logEvent("selected_premium_${state.subscriptionInfo?.subscription}", offerCode)
                    }
                    else -> {
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Wraps trackEvent so every action goes out with "upgrade_basic" first and the offer code
     * last; the offerCode parameter shadows the property of the same name.
     */
    private fun Tracker.logEvent(action: String, offerCode: String) {
        trackEvent("upgrade_basic", action, offerCode)
    }
}
