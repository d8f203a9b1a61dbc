package ui.transition;

/**
 * An interface for transitioning to and from arbitrary resources.
 *
 * @param <R> The type of resource being transitioned to.
 */
public interface Transition2<R> {

    /**
     * Whatever a transition is applied to.
     */
    interface Target {
    }

    /**
     * Performs the transition.
     */
    boolean transition(R current, Target adapter);
}
