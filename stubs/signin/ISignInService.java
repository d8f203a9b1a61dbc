// Stand-in for Google Play services' sign-in service interface (internal to play-services-auth). Google Play
// services is not on this device, so no such service is ever bound.
package signin;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface ISignInService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.auth.api.signin.internal.ISignInService";
    int TRANSACTION_SIGN_OUT = 102;
    int TRANSACTION_REVOKE_ACCESS = 103;

    void signOut(StatusCallbackStub callback, GoogleSignInOptions options) throws RemoteException;

    void revokeAccess(StatusCallbackStub callback, GoogleSignInOptions options) throws RemoteException;
}
