package ui.transition;

import com.bumptech.glide.load.DataSource;

/**
 * Does nothing.
 *
 * @param <R> The type of resource that will be transitioned.
 */
@SuppressWarnings("unchecked")
public class NoTransition<R> implements Transition2<R> {

  /**
   * One stateless instance serves every resource type. The unchecked casts below change only the
   * static type.
   */
  static final NoTransition<?> INSTANCE = new NoTransition<>();

  private static final TransitionFactory<?> EMPTY_FACTORY = new NoTransitionFactory<>();

  /**
   * @param <R> The type of resource to transition to.
   */
    public static <R> TransitionFactory<R> getFactory() {
        TransitionFactory<R> factory =
                (TransitionFactory<R>) NoTransition.EMPTY_FACTORY;
        return factory;
    }

  @Override
  public boolean transition(R current, Target adapter) {
    // Returning false leaves the caller to set the resource on the target itself.
    return false;
  }

    /**
     * A factory for empty transitions.
     *
     * @param <R> The type of resource to transition to.
     */
    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @Override
        public Transition2<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition2<R>) INSTANCE;
        }
    }
}
