package app.suppress;

/**
 * Strategy to use when working with suppressed exceptions.
 *
 */
abstract class SuppressionStrategy {

  /**
   * Adds a suppressed exception to the exception
   *
   * @param e         The original exception
   * @param suppressed The suppressed exception
   */
  public abstract void addSuppressed(Throwable e, Throwable suppressed);

}
