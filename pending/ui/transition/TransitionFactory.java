package ui.transition;

import load.CacheStrategy;

/**
 * A factory interface for building arbitrary transitions.
 *
 * @param <R> The data type of the decoded resource being transitioned to.
 */
public interface TransitionFactory<R> {
  /**
   * Returns a {@link Transition2} for a resource loaded from the given data source.
   *
   * @param dataSource    The data source from which the resource was loaded.
   */
    Transition2<R> build(CacheStrategy dataSource, boolean isFirstResource);
}
