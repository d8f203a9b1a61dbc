/*
 * Wraps a GoogleAuthException as the cause of an IOException, rejecting a null cause with
 * NullPointerException; getCause casts the stored cause back to that type.
 */
package app.auth4;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;
import java.util.Objects;

public class AuthWrapperException extends IOException {
    private static final long serialVersionUID = 1;

    public AuthWrapperException(GoogleAuthException cause) {
        Objects.requireNonNull(cause);
        initCause(cause);
    }

    @Override
    public GoogleAuthException getCause() {
        return (GoogleAuthException) super.getCause();
    }
}
