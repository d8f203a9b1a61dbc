/*
 * Checked exception with the four standard constructor forms: none, message, message with cause,
 * and cause alone.
 */
package app.errors2;

public class LookupException extends Exception {
    public LookupException() {
    }

    public LookupException(String message) {
        super(message);
    }

    public LookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public LookupException(Throwable cause) {
        super(cause);
    }
}
