// Stand-in for ThirtyInch's presenter (not served by the registries here): created once, attached to one view at a
// time between start and stop, destroyed once; subclasses hear of each step.
package net.grandcentrix.thirtyinch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TiPresenter<V extends TiView> {

    public enum State { INITIALIZED, VIEW_DETACHED, VIEW_ATTACHED, DESTROYED }

    private State state = State.INITIALIZED;
    private V view;
    private final java.util.List<TiLifecycleObserver> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Hears each state change, before and after the presenter's own hook runs. */
    public Removable addLifecycleObserver(@NonNull TiLifecycleObserver observer) {
        observers.add(observer);
        return () -> observers.remove(observer);
    }

    private void moveToState(State newState, boolean hookCalled) {
        state = newState;
        for (TiLifecycleObserver observer : observers) {
            observer.onChange(newState, hookCalled);
        }
    }

    public final void create() {
        if (state != State.INITIALIZED) {
            return;
        }
        moveToState(State.VIEW_DETACHED, false);
        onCreate();
        moveToState(State.VIEW_DETACHED, true);
    }

    public final void attachView(@NonNull V view) {
        if (state == State.INITIALIZED) {
            throw new IllegalStateException("Presenter is not created, call create() first");
        }
        if (state == State.DESTROYED) {
            throw new IllegalStateException("Presenter is destroyed");
        }
        if (this.view == view) {
            return;
        }
        if (this.view != null) {
            detachView();
        }
        this.view = view;
        moveToState(State.VIEW_ATTACHED, false);
        onAttachView(view);
        moveToState(State.VIEW_ATTACHED, true);
    }

    public final void detachView() {
        if (view == null) {
            return;
        }
        moveToState(State.VIEW_DETACHED, false);
        onDetachView();
        view = null;
        moveToState(State.VIEW_DETACHED, true);
    }

    public final void destroy() {
        if (state == State.INITIALIZED || state == State.DESTROYED) {
            state = State.DESTROYED;
            return;
        }
        detachView();
        moveToState(State.DESTROYED, false);
        onDestroy();
        moveToState(State.DESTROYED, true);
    }

    @Nullable
    public V getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    public boolean isDestroyed() {
        return state == State.DESTROYED;
    }

    /**
     * Subclass overrides need not call super here, because this stub never checks that they do;
     * ThirtyInch itself throws a SuperNotCalledException when an override of a lifecycle hook
     * skips the call to super.
     */
    protected void onCreate() {
    }

    protected void onAttachView(@NonNull V view) {
    }

    protected void onDetachView() {
    }

    protected void onDestroy() {
    }
}
