package com.evernote.messages.card

import com.evernote.messages.MessageCard2

/**
 * Represents the ordered set of cards that are in the HVA Carousel
 *
 * The order that the cards are entered into the list determines the order that they
 * will appear in the carousel.
 */
object HvaCarouselCards {
    // Order dictates desired appearance order in the HVA Carousel
    private val cards = listOf(
        MessageCard2.CardType.HVA_CAROUSEL_INTRO_CARD,
        MessageCard2.CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD,
        MessageCard2.CardType.HVA_CAROUSEL_DESKTOP_CARD,
        MessageCard2.CardType.HVA_CAROUSEL_CAMERA_CARD,
        MessageCard2.CardType.HVA_CAROUSEL_CLIP_CARD
    )

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 until getCardCount().
     */
    @JvmStatic
    fun getCard(i: Int) : MessageCard2.CardType {
        return cards[i]
    }

    @JvmStatic
    fun getCardCount(): Int {
        // This is 5 with the current list; adding or reordering entries changes the page count and
        // the card positions.
        return cards.size
    }
}
