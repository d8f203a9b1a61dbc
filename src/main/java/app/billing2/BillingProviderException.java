package app.billing2;

/**
 * class for encapsulating runtime errors
 */
public class BillingProviderException extends Exception {

    /**
     * Without a message, getMessage() returns null.
     */
    public BillingProviderException() {
    }
    public BillingProviderException(String message) {
        super(message);
    }

}
