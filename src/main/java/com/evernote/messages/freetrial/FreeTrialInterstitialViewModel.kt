/*
 * Turns the interstitial's UI events into a stream of InterstitialState and reports analytics
 * events as those states change. An InterstitialStateMapper, built from the view's UI event stream
 * and two fixed offer identifiers, produces several state streams. onCreate merges those streams,
 * binds the result as the view model's state, and subscribes to the same states until the view
 * model is destroyed. Each interstitial action then maps to one or two Tracker calls, and actions
 * not listed are ignored.
 */
package com.evernote.messages.freetrial

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.Tracker
import com.evernote.messages.InterstitialState
import com.evernote.messages.InterstitialStateMapper
import com.evernote.messages.UiEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class FreeTrialInterstitialViewModel(private val eventTracker: Tracker) : ObservableViewModel<InterstitialState, UiEvent>() {

    /**
     * Created during construction, before onCreate runs, so the mapper is already reading the UI
     * event stream when its state streams are merged.
     */
    private val offers = InterstitialStateMapper(
        observeUiEvents(),
        "premium_1mon_offer_001",
        "premium_1year_offer_001",
        false
    )

    override fun onCreate() {
        // Merging lets a state from any of the mapper's streams reach the view in the order it
        // arrives.
        bindState(Observable.merge(offers.createStateStreams()))
        // The subscription ends when the view model is destroyed. Errors go to RxJava's
        // missing-error handler, so they are not handled here.
        observeStates().takeUntilDestroyed().subscribe(Consumer<InterstitialState> { state ->
            when (state.state) {
                InterstitialState.InterstitialAction.SHOW_INTERSTITIAL -> {
                    eventTracker.trackEvent(CATEGORY, SHOWN_ACTION, LABEL_SHOWN_MODAL)
                }
                InterstitialState.InterstitialAction.PURCHASE -> {
                    when {
                        // Example: a PURCHASE state with trackCtaClick false and subscription "X"
                        // logs the label "X_selected" under ACTION_SHOWN_MODAL. If
                        // subscriptionInfo is null, the label becomes "null_selected".
                        state.trackingInfo.trackCtaClick -> eventTracker.trackEvent(CATEGORY, SHOWN_ACTION, LABEL_START_TRIAL)
                        else -> eventTracker.trackEvent(CATEGORY, ACTION_SHOWN_MODAL, "${state.subscriptionInfo?.subscription}$LABEL_SUFFIX_SELECTED")
                    }
                }
                InterstitialState.InterstitialAction.CLOSE_INTERSTITIAL -> {
                    // When the close button click is tracked, a close sends two events in order:
                    // the continue-with-basic label, then the dismissed label. Otherwise only the
                    // dismissed label is sent.
                    if (state.trackingInfo.trackCloseButtonClick) {
                        eventTracker.trackEvent(CATEGORY, SHOWN_ACTION, LABEL_ADOPT_BASIC)
                    }
                    eventTracker.trackEvent(CATEGORY, SHOWN_ACTION, LABEL_CLOSED_MODAL)
                }
                InterstitialState.InterstitialAction.SHOW_DIALOG -> {
                    eventTracker.trackEvent(CATEGORY, SHOWN_ACTION, LABEL_START_TRIAL)
                }
                InterstitialState.InterstitialAction.CLOSE_DIALOG -> {
                    eventTracker.trackEvent(CATEGORY, ACTION_SHOWN_MODAL, LABEL_CANCEL)
                }
                else -> // do nothing
                    Unit
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * These category, action and label strings go straight to Tracker.trackEvent, so editing any
     * of them changes the reported event names.
     */
    companion object {
        private const val CATEGORY = "split_test_action"
        private const val ACTION_SHOWN_MODAL = "DRDNOTE_27022_BillingPresentation"
        private const val SHOWN_ACTION = "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic"
        private const val LABEL_SUFFIX_SELECTED = "_selected"
        private const val LABEL_SHOWN_MODAL = "free_trial_modal_shown"
        private const val LABEL_START_TRIAL = "free_trial_modal_start_clicked"
        private const val LABEL_ADOPT_BASIC = "continue_with_basic"
        private const val LABEL_CLOSED_MODAL = "free_trial_modal_dismissed"
        private const val LABEL_CANCEL = "cancel_clicked"
    }

}
