package ui.transition;

import com.bumptech.glide.load.DataSource;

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
    Transition2<R> build(DataSource dataSource, boolean isFirstResource);
}
