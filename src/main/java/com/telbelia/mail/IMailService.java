/*
 * Defines a two-call Binder interface for a mail service: send takes an InternalMailMessage and
 * returns a success flag, and validateConnection returns an int status. Stub turns incoming
 * transactions into calls on a local implementation, while Proxy packs the same calls into Parcels
 * for a remote binder. Both sides must agree on DESCRIPTOR, on the transaction codes and on the
 * order in which each argument and result is written.
 */
package com.telbelia.mail;

import com.telbelia.mail.internal.InternalMailMessage;

public interface IMailService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IMailService {
        /**
         * Each proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, so a caller using another descriptor is refused.
         */
        private static final java.lang.String DESCRIPTOR = "com.telbelia.mail.IMailService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return the
            // object itself when the binder is used in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.telbelia.mail.IMailService interface,
         * generating a proxy if needed.
         */
        public static IMailService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A local hit means no marshalling is needed; otherwise calls are routed through a
            // Proxy over the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMailService))) {
                return ((IMailService) iin);
            }
            return new IMailService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the standard descriptor query without checking a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    InternalMailMessage _arg0;
                    // The leading int is the null marker written by Proxy.send: 0 means no
                    // message, and any other value means a parceled message follows.
                    if ((0 != data.readInt())) {
                        _arg0 = InternalMailMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.send(_arg0);
                    // The no-exception header must come before the result, because the proxy calls
                    // readException before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_validateConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.validateConnection();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Unrecognised codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMailService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean send(InternalMailMessage mail) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((mail != null)) {
                        _data.writeInt(1);
                        mail.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_send, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels come from the shared pool and are returned in finally, even
                    // when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int validateConnection() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_validateConnection, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and Stub and Proxy use the same
         * constants, so reordering them changes which method a remote call reaches.
         */
        static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_validateConnection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    boolean send(InternalMailMessage mail) throws android.os.RemoteException;

    int validateConnection() throws android.os.RemoteException;
}
