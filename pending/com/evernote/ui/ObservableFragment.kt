package com.evernote.ui

import com.evernote.thirtyinch.TiEvernoteFragment

/**
 * 观察者模式
 */
abstract class ObservableFragment<State, UiEvent,
        Presenter : BaseStatefulPresenter<State, UiEvent, View>, View : PresenterView<UiEvent>> : TiEvernoteFragment<Presenter, View>() {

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
