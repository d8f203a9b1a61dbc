/*
 * Defines a Binder interface of five calls (start, stop and three tracking calls) together with
 * its Stub and Proxy. On the client side, Proxy writes the interface descriptor and the arguments
 * into a Parcel, sends it with a numbered transaction code and rethrows any exception the reply
 * carries. On the service side, Stub.onTransact checks the descriptor, reads the arguments in the
 * same order, calls the matching abstract method and writes a no-exception reply. Both sides must
 * agree on the descriptor string, the codes 1 to 5 and the argument order of each call.
 */
package com.evernote.markup.appservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MarkupAppInterface extends IInterface {
    void start(String tag) throws RemoteException;

    void stop(String tag) throws RemoteException;

    void trackEvent(String key, String value1, String value2) throws RemoteException;

    void trackEventWithValue(String key, String value1, String value2, long value3) throws RemoteException;

    void trackView(String key) throws RemoteException;

    /**
     * Subclasses implement the five calls; an instance is the Binder object handed to clients.
     */
    abstract class Stub extends Binder implements MarkupAppInterface {
        /**
         * Set to 0 in the static block. It serves as the transact flags, making each call wait for
         * the reply, and as the base of the transaction codes.
         */
        public static final int NO_FLAGS;

        static class Proxy implements MarkupAppInterface {
            /**
             * Binder of the remote object; every call goes through its transact.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void start(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor written here is checked by enforceInterface in onTransact.
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(tag);
                    // Since NO_FLAGS is 0, this sends code 1, which selects the start case in
                    // onTransact.
                    this.remote.transact(NO_FLAGS + 1, data, reply, NO_FLAGS);
                    // Rethrows an exception the service side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(tag);
                    this.remote.transact(NO_FLAGS + 2, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackEventWithValue(String key, String value1, String value2, long value3) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(key);
                    data.writeString(value1);
                    data.writeString(value2);
                    data.writeLong(value3);
                    // Code 3 belongs to trackEventWithValue and code 4 to trackEvent, matching the
                    // switch in onTransact rather than the order in which the interface declares
                    // them.
                    this.remote.transact(NO_FLAGS + 3, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackEvent(String key, String value1, String value2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(key);
                    data.writeString(value1);
                    data.writeString(value2);
                    this.remote.transact(NO_FLAGS + 4, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void trackView(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    data.writeString(key);
                    this.remote.transact(NO_FLAGS + 5, data, reply, NO_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        static {
            NO_FLAGS = 0;
        }

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface can return it to
            // callers in the same process.
            attachInterface(this, "com.evernote.markup.appservice.IMarkupEvernoteAppService");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each handled code; other codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String tag;
            switch (code) {
                case 1:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    tag = data.readString();
                    start(tag);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    tag = data.readString();
                    stop(tag);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    tag = data.readString();
                    String value1 = data.readString();
                    String value2 = data.readString();
                    // The long is read after the three strings because Proxy writes it last.
                    long value3 = data.readLong();
                    trackEventWithValue(tag, value1, value2, value3);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    tag = data.readString();
                    value1 = data.readString();
                    value2 = data.readString();
                    trackEvent(tag, value1, value2);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    tag = data.readString();
                    trackView(tag);
                    reply.writeNoException();
                    return true;
                // Answers with the descriptor string without calling any method.
                case 1598968902:
                    reply.writeString("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
