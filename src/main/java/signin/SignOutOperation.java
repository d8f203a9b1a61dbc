/*
 * Sign-in API call that signs out. Once the client is connected, doExecute asks the SignInClient's
 * service to sign out and passes a SignOutCallback that completes this operation.
 */
package signin;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * An operation to execute sign out via {@link ISignInService#signOut}.
 */
final class SignOutOperation extends SignInBaseOperation {

    SignOutOperation(final GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }


    @Override
    protected final Result createFailedResult(final Status status) {
        // Status is itself a Result, so a failure is reported as the failing status unchanged.
        return status;
    }


    @Override
    protected final void doExecute(final Api.AnyClient client) throws RemoteException {
        // The client given for this operation's API key must be a SignInClient, or the cast
        // throws.
        SignInClient signInServiceClient = (SignInClient) client;
        ISignInService signInService = (ISignInService) signInServiceClient.getService();
        SignOutCallback callback = new SignOutCallback(this);
        // The reply arrives through SignOutCallback.onSignOutResult and sets this operation's
        // result.
        signInService.signOut(callback, signInServiceClient.getOptions());
    }

}
