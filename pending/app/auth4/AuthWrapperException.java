package app.auth4;

import com.google.android.gms.auth.a_2;

import java.io.IOException;
import java.util.Objects;

public class AuthWrapperException extends IOException {
    private static final long serialVersionUID = 1;

    public AuthWrapperException(a_2 cause) {
        // A null cause is rejected up front, so getCause never returns null here.
        Objects.requireNonNull(cause);
        initCause(cause);
    }

    @Override
    public a_2 getCause() {
        return (a_2) super.getCause();
    }
}
