package errors;

/**
 * Thrown when a notebook the caller names has no row in the local database.
 */
public class NotebookNotFoundException extends Exception {
    public NotebookNotFoundException(String message) {
        super(message);
    }
}
