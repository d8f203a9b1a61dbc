package com.evernote.ui

import android.os.Bundle

/**
 * 观察者模式
 *
 * Hosts a BaseStatefulPresenter (a presenter.Bootstrap, not a ThirtyInch presenter): it is built by
 * createPresenter during onCreate, started with this fragment as its view, stopped on stop and
 * destroyed with the fragment.
 */
abstract class ObservableFragment<State, UiEvent,
        Presenter : BaseStatefulPresenter<State, UiEvent, View>, View : PresenterView<UiEvent>> : EvernoteFragment() {

    private var boundPresenter: Presenter? = null

    abstract fun createPresenter(): Presenter

    /**
     * The presenter, built on first use (normally during onCreate).
     */
    val presenter: Presenter
        get() = boundPresenter ?: createPresenter().also {
            boundPresenter = it
            it.create()
        }

    @Suppress("UNCHECKED_CAST")
    open fun provideView(): View = this as View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter
    }

    override fun onStart() {
        super.onStart()
        // Started first, so the presenter listens before the view sends its first events.
        presenter.start()
        presenter.attachView(provideView())
    }

    override fun onStop() {
        presenter.stop()
        presenter.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        boundPresenter?.destroy()
    }

    /**
     * Views are released only after the superclass has torn down its view, so subclasses can still
     * rely on the base teardown having run first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    open fun releaseViews() {}
}
