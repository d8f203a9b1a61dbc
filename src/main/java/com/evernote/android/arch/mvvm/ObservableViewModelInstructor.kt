/*
 * Forwards a lifecycle owner's create, start and stop events to the wrapped ObservableViewModel;
 * no destroy event is forwarded, so teardown relies on the ViewModel's onCleared.
 */
package com.evernote.android.arch.mvvm

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * A LifecycleObserver that instructs the [ObservableViewModel] to control its lifecycle.
 */
class ObservableViewModelInstructor(private val viewModel: ObservableViewModel<*, *>) : LifecycleObserver {

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    internal fun onCreate() = viewModel.create()

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() = viewModel.start()

    /**
     * stop first creates a never-created ViewModel.
     */
    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() = viewModel.stop()
}
