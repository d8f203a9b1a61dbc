package com.evernote.ui

import presenter.Bootstrap

/**
 * State and UiEvent are type parameters only; the view must emit UiEvent.
 */
abstract class BaseStatefulPresenter<State, UiEvent, View : PresenterView<UiEvent>> : Bootstrap<View>()
