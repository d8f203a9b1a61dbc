package errors;

/**
 * A caught exception handed to the error reporter as a non-fatal report: the app went on after
 * it, and the report keeps the original as its cause.
 */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
