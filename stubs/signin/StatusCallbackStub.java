// Stand-in for Google Play services' sign-in callback stub (internal to play-services-auth): the binder that the
// sign-in service answers a sign-out or revoke on, handing the status to onSignOutResult or onRevokeResult.
package signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class StatusCallbackStub extends Binder implements IInterface {
    static final String DESCRIPTOR = "com.google.android.gms.auth.api.signin.internal.ISignInCallbacks";

    public StatusCallbackStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onSignOutResult(Status status) throws RemoteException;

    public abstract void onRevokeResult(Status status) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != ISignInService.TRANSACTION_SIGN_OUT && code != ISignInService.TRANSACTION_REVOKE_ACCESS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Status status = data.readParcelable(Status.class.getClassLoader());
        if (code == ISignInService.TRANSACTION_SIGN_OUT) {
            onSignOutResult(status);
        } else {
            onRevokeResult(status);
        }
        reply.writeNoException();
        return true;
    }
}
