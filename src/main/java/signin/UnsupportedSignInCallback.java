/*
 * Base callback whose sign-out and revoke methods both throw, so each subclass overrides only the
 * result it expects.
 */
package signin;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * A {@link StatusCallbackStub} which throws after each unsupported callbacks.
 */
public class UnsupportedSignInCallback extends StatusCallbackStub {

    @Override
    public void onSignOutResult(final Status status) throws RemoteException {
        // Reaching this means a result arrived that the callback does not expect.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onRevokeResult(final Status status) throws RemoteException {
        throw new UnsupportedOperationException();
    }
}
