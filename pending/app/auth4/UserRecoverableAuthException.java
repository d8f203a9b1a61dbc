package app.auth4;

import android.content.Intent;

import com.google.android.gms.auth.d_2;

public class UserRecoverableAuthException extends AuthWrapperException {
    private static final long serialVersionUID = 1;

    /**
     * Only this cause type is accepted, which keeps the narrowing cast in getCause valid.
     */
    public UserRecoverableAuthException(d_2 cause) {
        super(cause);
    }

    public final Intent getIntent() {
        return getCause().getIntent();
    }

    @Override
    public d_2 getCause() {
        return (d_2) super.getCause();
    }
}
