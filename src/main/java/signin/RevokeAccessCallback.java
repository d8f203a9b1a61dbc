/*
 * Completes a RevokeAccessOperation when the sign-in service reports the revoke result; every
 * other callback keeps the throwing behaviour of its superclass.
 */
package signin;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * An {@link UnsupportedSignInCallback} which supports {@link UnsupportedSignInCallback#onRevokeResult(Status)} only.
 */
final class RevokeAccessCallback extends UnsupportedSignInCallback {

    private final RevokeAccessOperation operation;

    RevokeAccessCallback(final RevokeAccessOperation operation) {
        this.operation = operation;
    }

    @Override
    public final void onRevokeResult(final Status status) throws RemoteException {
        // Setting the result finishes the pending operation with the service's status.
        this.operation.setResult(status);
    }

}
