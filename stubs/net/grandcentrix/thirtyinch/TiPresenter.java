// Stand-in for ThirtyInch's presenter (not served by the registries here): created once, attached to one view at a
// time between start and stop, destroyed once; subclasses hear of each step.
package net.grandcentrix.thirtyinch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class TiPresenter<V extends TiView> {

    public enum State { INITIALIZED, VIEW_DETACHED, VIEW_ATTACHED, DESTROYED }

    private State state = State.INITIALIZED;
    private V view;

    public final void create() {
        if (state != State.INITIALIZED) {
            return;
        }
        state = State.VIEW_DETACHED;
        onCreate();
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
        state = State.VIEW_ATTACHED;
        onAttachView(view);
    }

    public final void detachView() {
        if (view == null) {
            return;
        }
        onDetachView();
        view = null;
        state = State.VIEW_DETACHED;
    }

    public final void destroy() {
        if (state == State.INITIALIZED || state == State.DESTROYED) {
            state = State.DESTROYED;
            return;
        }
        detachView();
        state = State.DESTROYED;
        onDestroy();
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

    protected void onCreate() {
    }

    protected void onAttachView(@NonNull V view) {
    }

    protected void onDetachView() {
    }

    protected void onDestroy() {
    }
}
