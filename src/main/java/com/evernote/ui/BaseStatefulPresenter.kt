package com.evernote.ui

import presenter.Bootstrap

/**
 * State and UiEvent are type parameters only; the view must emit UiEvent.
 */
abstract class BaseStatefulPresenter<State, UiEvent, View : PresenterView<UiEvent>> : Bootstrap<View>() {

    /** Wires the view's UI events to the state, once, when the presenter is created. */
    protected open fun subscribeToActions() {}

    /** Drops what attachView bound to the view; runs as the view detaches. */
    protected open fun unbindView() {}

    override fun onCreate() {
        super.onCreate()
        subscribeToActions()
    }

    override fun detachView() {
        unbindView()
        super.detachView()
    }
}
