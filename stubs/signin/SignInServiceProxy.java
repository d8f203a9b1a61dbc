// Stand-in for Google Play services' sign-in service proxy (internal to play-services-auth): sends sign-out and
// revoke calls over the service's binder, with the callback that hears the result.
package signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class SignInServiceProxy implements ISignInService {
    private final IBinder remote;

    SignInServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void signOut(StatusCallbackStub callback, GoogleSignInOptions options) throws RemoteException {
        send(TRANSACTION_SIGN_OUT, callback, options);
    }

    @Override
    public void revokeAccess(StatusCallbackStub callback, GoogleSignInOptions options) throws RemoteException {
        send(TRANSACTION_REVOKE_ACCESS, callback, options);
    }

    private void send(int code, StatusCallbackStub callback, GoogleSignInOptions options) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            data.writeParcelable(options, 0);
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
