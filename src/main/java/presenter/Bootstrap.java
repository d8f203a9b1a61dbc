/*
 * Each public lifecycle step checks the current state before it acts, so repeated or out-of-order
 * calls do nothing. Each hook runs before the new state is set and announced.
 */
package presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's presenters: holds the attached view and walks a lifecycle (created, started,
 * stopped, destroyed) that its host drives through create, start, stop and destroy. Observers hear
 * each change; a destroyed presenter detaches its view and changes no more.
 */
public abstract class Bootstrap<V> {

    public enum State {
        INITIALIZED, CREATED, STARTED, STOPPED, DESTROYED
    }

    private final List<LifecycleObserver> observers = new ArrayList<>();
    private State state = State.INITIALIZED;
    private V view;

    public State getState() {
        return state;
    }

    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public final void create() {
        if (state == State.INITIALIZED) {
            onCreate();
            moveTo(State.CREATED);
        }
    }

    public final void start() {
        // Calling start on a fresh presenter runs onCreate and then onStart, and observers hear
        // CREATED then STARTED. From STOPPED it starts again without creating.
        create();
        if (state == State.CREATED || state == State.STOPPED) {
            onStart();
            moveTo(State.STARTED);
        }
    }

    public final void stop() {
        if (state == State.STARTED) {
            onStop();
            moveTo(State.STOPPED);
        }
    }

    public final void destroy() {
        // A second destroy returns at once, so onDestroy runs at most once.
        if (state == State.DESTROYED) {
            return;
        }
        // A started presenter gets onStop, and observers hear STOPPED before DESTROYED.
        stop();
        if (view != null) {
            detachView();
        }
        onDestroy();
        moveTo(State.DESTROYED);
        // Observers added after this are never told anything, because every step is guarded
        // against DESTROYED.
        observers.clear();
    }

    protected void onCreate() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    private void moveTo(State newState) {
        // True for both CREATED to STARTED and STOPPED to STARTED.
        boolean didStart = newState == State.STARTED;
        state = newState;
        // Iterates over a copy, so an observer may add or remove observers while it is being
        // notified.
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(newState, didStart);
        }
    }
}
