// Stand-in for Google Play services' binder proxy base (internal to play-services-basement): a remote interface
// reached over its binder, under its descriptor.
package ipc;

import android.os.IBinder;
import android.os.IInterface;

public class BinderInterfaceProxy implements IInterface {
    private final IBinder remote;
    /** The remote interface's name, which its transactions carry. */
    protected final String descriptor;

    protected BinderInterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
