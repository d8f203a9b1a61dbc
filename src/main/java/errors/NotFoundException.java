package errors;

/**
 * Thrown when a guid the caller names has no row in the local database.
 */
public class NotFoundException extends Exception {
    public NotFoundException(String message) {
        super(message);
    }
}
