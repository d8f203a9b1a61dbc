/*
 * Records suppressed exceptions in a SuppressedCache keyed by the owning exception, instead of on
 * the exception itself.
 */
package app.suppress;

import java.util.Objects;

final class CachingSuppressionStrategy extends SuppressionStrategy {

  private final SuppressedCache cache = new SuppressedCache();

  @Override
  public final void addSuppressed(Throwable exception, Throwable toSuppress) {
    // This runs before the null check, so passing the exception as its own suppressed one fails
    // here.
    if (toSuppress == exception) {
      throw new IllegalArgumentException("Self suppression is not allowed.", toSuppress);
    }

    Objects.requireNonNull(toSuppress, "The suppressed exception cannot be null.");
    cache.getSuppressed(exception).add(toSuppress);
  }

}
