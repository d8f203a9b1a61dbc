/*
 * Completes a SignOutOperation when the sign-in service reports the sign-out result; every other
 * callback keeps the throwing behaviour of its superclass.
 */
package signin;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * An {@link UnsupportedSignInCallback} which supports {@link UnsupportedSignInCallback#onSignOutResult(Status)} only.
 */
final class SignOutCallback extends UnsupportedSignInCallback {

    private final SignOutOperation operation;

    SignOutCallback(final SignOutOperation operation) {
        this.operation = operation;
    }

    @Override
    public final void onSignOutResult(final Status status) throws RemoteException {
        // Setting the result finishes the pending operation with the service's status.
        this.operation.setResult(status);
    }

}
