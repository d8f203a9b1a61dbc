/*
 * Carries a Play services UserRecoverableAuthException as an IOException subtype; getCause narrows
 * the inherited cause to that subtype, and getIntent returns the wrapped exception's intent.
 */
package app.auth4;

import android.content.Intent;

public class UserRecoverableAuthException extends AuthWrapperException {
    private static final long serialVersionUID = 1;

    public UserRecoverableAuthException(com.google.android.gms.auth.UserRecoverableAuthException cause) {
        super(cause);
    }

    public final Intent getIntent() {
        return getCause().getIntent();
    }

    @Override
    public com.google.android.gms.auth.UserRecoverableAuthException getCause() {
        return (com.google.android.gms.auth.UserRecoverableAuthException) super.getCause();
    }
}
