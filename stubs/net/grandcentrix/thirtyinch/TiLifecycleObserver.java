// Stand-in for ThirtyInch's lifecycle observer (not served by the registries here).
package net.grandcentrix.thirtyinch;

public interface TiLifecycleObserver {

    /** hookCalled is false just before the presenter's own hook for newState runs, true after it. */
    void onChange(TiPresenter.State newState, boolean hookCalled);
}
