/*
 * View contract for the carousel, which emits CarouselAction events to its presenter.
 */
package com.evernote.messages.card

import com.evernote.ui.PresenterView

interface HvaCarouselView: PresenterView<CarouselAction>
