package com.evernote.messages.card

/**
 * Found through ComponentLocator by the carousel pages: hands out the component that injects them.
 */
interface CarouselComponent {
    fun pageComponent(): HvaCarouselComponent
}
