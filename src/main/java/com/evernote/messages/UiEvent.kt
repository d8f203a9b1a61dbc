/*
 * Closed set of user actions on the interstitial; Boolean flags default to false, meaning no click
 * tracking.
 */
package com.evernote.messages

sealed class UiEvent {

    object ShowInterstitial : UiEvent()

    data class Purchase(
            val isMonthlySubscription: Boolean,
            val trackCtaClick: Boolean = false) : UiEvent()

    data class CloseInterstitial(
            val trackCloseButtonClick: Boolean = false) : UiEvent()

    object ShowDialog : UiEvent()

    object CloseDialog : UiEvent()
}
