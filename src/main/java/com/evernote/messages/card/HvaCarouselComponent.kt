package com.evernote.messages.card

/**
 * Injects the presenter provider into the carousel pages.
 */
interface HvaCarouselComponent {
    fun inject(fragment: HvaCarouselPageFragment)
}
