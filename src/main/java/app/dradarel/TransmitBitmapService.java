/*
 * Defines a Binder interface with one call, fetchBitmap, that passes a Bitmap, or null, across a
 * process boundary. Stub.asInterface turns an IBinder into the interface. It yields the local
 * object in the same process and a Proxy otherwise. Proxy writes the interface token, sends
 * transaction 1, and reads back an exception marker, a 0 or 1 presence flag and the parcelled
 * bitmap. Stub.onTransact checks the token, calls fetchBitmap on itself and writes the reply in
 * that same order, so both sides must change together.
 */
package app.dradarel;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.obnevio.discoveryinxiang.util.BitmapCapture;

public interface TransmitBitmapService  extends IInterface {
    abstract class Stub extends Binder implements TransmitBitmapService {
        /**
         * Token that the proxy writes and enforceInterface checks; both ends must use the same
         * string or the incoming call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.obnevio.ITransmitBitmapService";
        public static final int DEFAULT_CODE = 0;
        /**
         * Evaluates to 1, the code that the proxy sends and onTransact switches on.
         */
        static final int TRANSACTION_fetchBitmap = DEFAULT_CODE + 1;

        private static class Proxy implements TransmitBitmapService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public Bitmap fetchBitmap() throws android.os.RemoteException {
                // Both parcels come from the pool and go back in the finally block, even when
                // transact or unparcelling throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bitmap result;
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.remote.transact(Stub.TRANSACTION_fetchBitmap, data, reply, DEFAULT_CODE)) {
                        int defaultCode = Stub.DEFAULT_CODE;
                    }
                    // Rethrows any exception the serving side wrote, before the result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = Bitmap.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is absent or of another type is
         * wrapped in a Proxy.
         */
        public static TransmitBitmapService asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface queryLocalInterface = remote.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof TransmitBitmapService)) {
                return new Proxy(remote);
            }
            return (TransmitBitmapService) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_fetchBitmap /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The cast assumes every concrete Stub is a BitmapCapture.BitmapBinder;
                    // any other subclass throws ClassCastException here.
                    Bitmap _result = ((BitmapCapture.BitmapBinder) this).fetchBitmap();
                    reply.writeNoException();
                    if (_result != null) {
                        // Writes 1 as the present flag, then parcels the bitmap as a return value.
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    Bitmap fetchBitmap() throws android.os.RemoteException;
}
