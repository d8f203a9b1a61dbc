/*
 * Actions a carousel view emits, each carrying the card type and the carousel position where it
 * happened.
 */
package com.evernote.messages.card

import com.evernote.messages.MessageCard2.CardType

sealed class CarouselAction {
    data class Accept(val card: CardType, val position: Int) : CarouselAction()
    data class Next(val card: CardType, val position: Int) : CarouselAction()
    data class Close(val card: CardType, val position: Int) : CarouselAction()
}
