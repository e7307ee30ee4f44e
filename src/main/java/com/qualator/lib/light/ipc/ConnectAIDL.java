/*
 * Defines a Binder interface with three calls that lets one process ask another whether it is
 * connected and lets the two swap Messenger objects. Stub is the receiving side: a subclass
 * implements the three methods, and onTransact unpacks each incoming call by its transaction code
 * and writes the answer into the reply. Proxy is the calling side: it writes an interface token
 * and the arguments into a Parcel, calls transact with the same code, then reads back the
 * exception slot and the result. Both sides must agree on the codes and on the order of values in
 * each Parcel.
 */
package com.qualator.lib.light.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectAIDL extends IInterface {


    abstract class Stub extends Binder implements ConnectAIDL {
        /**
         * Proxy writes this as the first value of every call and Stub checks it with
         * enforceInterface, so a Parcel meant for a different interface is rejected.
         */
        private static final String DESCRIPTOR = "com.qualator.lib.light.ipc.ConnectAIDL";
        /**
         * Codes are matched by value between Stub and Proxy; changing one on only one side sends a
         * call to the wrong method.
         */
        static final int TRANSACTION_getConnectProcessMessenger = 3;
        static final int TRANSACTION_isConnect = 1;
        static final int TRANSACTION_setMainProcessMessenger = 2;

        public static ConnectAIDL asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the Stub itself when the binder lives in this process,
            // so calls then go direct with no Parcel; across processes it returns null and a Proxy
            // wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin == null || !(iin instanceof ConnectAIDL)) ? new Proxy(obj) : (ConnectAIDL) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets asInterface find it
            // locally.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's standard query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_isConnect:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnect();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy.isConnect
                    // reads any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;

                case TRANSACTION_setMainProcessMessenger:
                    data.enforceInterface(DESCRIPTOR);
                    Messenger mainProcessMessenger = null;
                    // A leading int says whether a Messenger follows, so null can be sent: 0 means
                    // null and nothing more is read.
                    if (data.readInt() != 0) {
                        mainProcessMessenger = Messenger.CREATOR.createFromParcel(data);
                    }
                    this.setMainProcessMessenger(mainProcessMessenger);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getConnectProcessMessenger:
                    data.enforceInterface(DESCRIPTOR);
                    Messenger conMessenger = this.getConnectProcessMessenger();
                    reply.writeNoException();
                    if (conMessenger != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the Messenger as a
                        // return value.
                        conMessenger.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Unknown codes go to Binder, which answers false for them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ConnectAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _result = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnect, _data, _result, 0);
                    // readException rethrows any exception the remote side wrote in place of
                    // writeNoException, before the result int is read.
                    _result.readException();
                    return _result.readInt() != 0 ? true : false;
                } finally {
                    // Both Parcels come from a pool, so they are recycled in finally even when
                    // transact or readException throws.
                    _result.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMainProcessMessenger(Messenger mainProcessMessenger) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _result = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mainProcessMessenger != null) {
                        _data.writeInt(1);
                        mainProcessMessenger.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setMainProcessMessenger, _data, _result, 0);
                    _result.readException();
                } finally {
                    _result.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Messenger getConnectProcessMessenger() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _result = Parcel.obtain();
                Messenger conMessenger = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConnectProcessMessenger, _data, _result, 0);
                    _result.readException();
                    // Mirrors the flag written by Stub: 0 leaves the result null.
                    if (_result.readInt() != 0) {
                        conMessenger = Messenger.CREATOR.createFromParcel(_result);
                    }
                } finally {
                    _result.recycle();
                    _data.recycle();
                }
                return conMessenger;
            }
        }
    }

    boolean isConnect() throws RemoteException;

    void setMainProcessMessenger(Messenger mainProcessMessenger) throws RemoteException;

    Messenger getConnectProcessMessenger() throws RemoteException;
}
