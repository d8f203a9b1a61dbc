/*
 * Carousel state with its card and position; accepted and closed are final, transition is not.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCard2.CardType

data class HvaCarouselState(
        val state: StateType, val card: CardType, val position: Int) {
    enum class StateType(val finalState: Boolean) {
        ACCEPTED(true),
        CLOSED(true),
        TRANSITION(false)
    }
}
