/*
 * Client-side proxy that sends PlusOneCreator calls through a remote binder under the creator's
 * interface descriptor.
 */
package app.plusone;

import android.os.IBinder;

import ipc.BinderInterfaceProxy;

public final class PlusOneCreatorProxy extends BinderInterfaceProxy implements PlusOneCreator {

    PlusOneCreatorProxy(IBinder proxyInterface) {
        super(proxyInterface, "com.google.android.gms.plus.internal.IPlusOneButtonCreator");
    }
}
