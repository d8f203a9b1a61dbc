package app.errors2;

/**
 * Checked exception. The cause-taking constructors keep the underlying failure attached.
 */
public class LookupException extends Exception {
    public LookupException() {
    }

    public LookupException(String str) {
        super(str);
    }

    public LookupException(String str, Throwable th) {
        super(str, th);
    }

    public LookupException(Throwable th) {
        super(th);
    }
}
