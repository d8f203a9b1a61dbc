package presenter;

/**
 * Hears each lifecycle change of a presenter; didStart is true when it has just started.
 */
public interface LifecycleObserver {
    void onStateChanged(Bootstrap.State newState, boolean didStart);
}
