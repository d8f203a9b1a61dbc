package app.billing2;

/**
 * class that encapsulated any billing provider error
 */
public class BillingException extends Exception{

    /**
     * Without a message, getMessage() returns null.
     */
    public BillingException() {

    }
    public BillingException(String message) {
        super(message);
    }
}
