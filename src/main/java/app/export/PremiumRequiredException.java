/*
 * Checked exception with an optional cause and no message of its own.
 */
package app.export;

public class PremiumRequiredException extends Exception {

    public PremiumRequiredException() {
        super();
    }

    public PremiumRequiredException(Throwable cause) {
        super(cause);
    }
}
