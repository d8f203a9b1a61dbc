/*
 * Delegates straight to Throwable.addSuppressed on the given exception.
 */
package app.suppress;

final class DirectSuppressionStrategy extends SuppressionStrategy {

  @Override
  public final void addSuppressed(Throwable exception, Throwable suppressed) {
    exception.addSuppressed(suppressed);
  }

}
