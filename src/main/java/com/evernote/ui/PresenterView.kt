/*
 * A presenter view that exposes its UI events as an Observable.
 */
package com.evernote.ui

import presenter.BaseView
import io.reactivex.Observable

interface PresenterView<UiEvent> : BaseView {
    fun getEvents(): Observable<UiEvent>
}
