package com.evernote.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A dialog that hosts a BaseStatefulPresenter as ObservableFragment does: built by createPresenter
 * during onCreate (then onPresenterReady), started with this dialog as its view, stopped on stop and
 * destroyed with the dialog.
 */
abstract class ObservableDialogFragment<State, UiEvent,
        Presenter : BaseStatefulPresenter<State, UiEvent, View>, View : PresenterView<UiEvent>> : DialogFragment() {

    private var boundPresenter: Presenter? = null

    abstract fun createPresenter(): Presenter

    /** Called once the presenter is built and created. */
    abstract fun onPresenterReady()

    val presenter: Presenter
        get() = boundPresenter ?: createPresenter().also {
            boundPresenter = it
            it.create()
            onPresenterReady()
        }

    @Suppress("UNCHECKED_CAST")
    open fun provideView(): View = this as View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter
    }

    override fun onStart() {
        super.onStart()
        presenter.attachView(provideView())
        presenter.start()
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
}
