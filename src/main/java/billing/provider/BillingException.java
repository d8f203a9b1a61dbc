/*
 * Checked exception for billing failures, built from an optional message and an optional cause.
 */
package billing.provider;

public class BillingException extends Exception {

  public BillingException () {
    super();
  }

  public BillingException (String message) {
    super(message);
  }

  public BillingException (String message, Throwable cause) {
    super(message, cause);
  }

  public BillingException (Throwable cause) {
    super(cause);
  }
}
