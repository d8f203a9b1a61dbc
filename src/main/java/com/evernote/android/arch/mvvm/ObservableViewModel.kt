package com.evernote.android.arch.mvvm

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/**
 * ViewModel class that provides
 *
 *
 *  * State observations
 *  * Emitting user interactions
 *
 *
 * A state is a compact description of what should be displayed. The UI is not allowed to update it
 * itself.
 *
 *
 * Lifecycle events are delivered by [ObservableViewModelInstructor], so that state observations
 * stop once this ViewModel is destroyed.
 */
abstract class ObservableViewModel<State, UiEvent : Any> : ViewModel(), Consumer<UiEvent> {

    /**
     * Holds only the latest state, so a new subscriber immediately receives the current state, if
     * any.
     */
    private val stateRelay: BehaviorRelay<State> = BehaviorRelay.create<State>()
    /**
     * UI events are not replayed; events accepted before anything observes them are dropped.
     */
    private val uiEventRelay: PublishRelay<UiEvent> = PublishRelay.create<UiEvent>()
    /**
     * Starts at INITIALIZED and only moves forward through create/start/stop/onCleared; DESTROYED
     * is terminal.
     */
    private val lifecycleRelay = BehaviorRelay.createDefault(Lifecycle.State.INITIALIZED)

    private object DestroyedPredicate : Predicate<Lifecycle.State> {
        override fun test(lifecycleState: Lifecycle.State) = lifecycleState == Lifecycle.State.DESTROYED
    }

    /**
     * Never null because the relay is created with a default value.
     */
    private val lifecycleState: Lifecycle.State
        get() = lifecycleRelay.value!!

    /** Should be called when the View is ready to receive calls **/
    @MainThread
    fun create() {
        // Guard makes create idempotent, so onCreate runs at most once.
        if (lifecycleState == Lifecycle.State.INITIALIZED) {
            lifecycleRelay.accept(Lifecycle.State.CREATED)
            onCreate()
        }
    }

    final override fun accept(uiEvent: UiEvent) {
        uiEventRelay.accept(uiEvent)
    }

    /**
     * Returns an observable that notifies all view states changes.
     */
    fun observeStates(): Observable<State> {
        // After destruction the relay stream would complete immediately, so the last state is
        // replayed once instead, or nothing if no state was ever set.
        return if (lifecycleState == Lifecycle.State.DESTROYED) {
            // Return an emit-once observable when this ViewModel is destroyed.
            stateRelay.value?.let { Observable.just(it) } ?: Observable.empty()
        } else {
            // distinctUntilChanged keeps repeated identical states from reaching the view.
            stateRelay
                .takeUntilDestroyed()
                .distinctUntilChanged()
        }
    }

    /**
     * Being called by ViewModel implementor when the view is visible to the user
     */
    @MainThread
    fun start() {
        // Lets start be called without an explicit create; the second check then sees CREATED.
        if (lifecycleState == Lifecycle.State.INITIALIZED) create()
        if (lifecycleState == Lifecycle.State.CREATED) lifecycleRelay.accept(Lifecycle.State.STARTED)
    }

    /**
     * Being called by ViewModel implementor when the view is not visible to the user anymore
     */
    @MainThread
    fun stop() {
        if (lifecycleState == Lifecycle.State.INITIALIZED) create()
        // Stop only moves STARTED back to CREATED; calling it twice is harmless.
        if (lifecycleState == Lifecycle.State.STARTED) lifecycleRelay.accept(Lifecycle.State.CREATED)
    }

    /**
     * Completes the stream when the lifecycle reaches DESTROYED, ending subscriptions opened by
     * subclasses.
     */
    protected fun <T> Observable<T>.takeUntilDestroyed(): Observable<T> =
        this.takeUntil(lifecycleRelay.filter(DestroyedPredicate))

    @SuppressLint("CheckResult")
    protected fun bindState(state: Observable<State>) {
        // The subscription is dropped on purpose; takeUntilDestroyed ends it, so no Disposable
        // needs tracking.
        state.takeUntilDestroyed().subscribe(stateRelay)
    }

    protected fun observeUiEvents(): Observable<UiEvent> = uiEventRelay.takeUntilDestroyed()

    protected fun uiEvents(): Observable<UiEvent> = observeUiEvents()

    final override fun onCleared() {
        // Walks the lifecycle forward step by step so DESTROYED is reached from any earlier state,
        // e.g. INITIALIZED → CREATED → DESTROYED.
        if (lifecycleState == Lifecycle.State.INITIALIZED) create()
        if (lifecycleState == Lifecycle.State.STARTED) stop()
        if (lifecycleState == Lifecycle.State.CREATED) lifecycleRelay.accept(Lifecycle.State.DESTROYED)
    }

    @MainThread
    protected open fun onCreate() = Unit
}
