/*
 * Checked exception, not an IOException, built with or without a message.
 */
package app.errors2;

public class ValidationException extends Exception {
    public ValidationException() {
    }

    public ValidationException(String message) {
        super(message);
    }
}
