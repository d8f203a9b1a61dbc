package com.evernote.ui

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import presenter.Bootstrap

/**
 * State and UiEvent are type parameters only; the view must emit UiEvent.
 */
abstract class BaseStatefulPresenter<State, UiEvent, View : PresenterView<UiEvent>> : Bootstrap<View>() {

    /** Where attachView forwards the view's events until the view detaches; null forwards none. */
    protected open val viewEventSink: Consumer<UiEvent>? get() = null

    private var viewEvents: Disposable? = null

    /** Wires the view's UI events to the state, once, when the presenter is created. */
    protected open fun subscribeToActions() {}

    /** Drops what attachView bound to the view; runs as the view detaches. */
    protected open fun unbindView() {}

    override fun onCreate() {
        super.onCreate()
        subscribeToActions()
    }

    override fun attachView(view: View) {
        super.attachView(view)
        viewEvents?.dispose()
        viewEvents = viewEventSink?.let { view.getEvents().subscribe(it) }
    }

    override fun detachView() {
        unbindView()
        viewEvents?.dispose()
        viewEvents = null
        super.detachView()
    }
}
