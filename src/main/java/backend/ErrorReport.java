package backend;

/**
 * An error of the ink control, handed to its owner through reportError. fatal tells whether the
 * control can go on after it.
 */
public class ErrorReport extends Exception {
    public final boolean fatal;

    public ErrorReport(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public ErrorReport(String message, boolean fatal, Throwable cause) {
        super(message, cause);
        this.fatal = fatal;
    }
}
