package com.evernote.ui

import presenter.BaseView
import reactive.Observable2

/**
 * A view that exposes its UI events as an observable stream.
 */
interface PresenterView<UiEvent> : BaseView {
    fun getEvents(): Observable2<UiEvent>
}
