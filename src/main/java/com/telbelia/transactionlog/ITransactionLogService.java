/*
 * Binder interface with a single call that sends a tag and a log entry to another process.
 * Stub.asInterface returns the local implementation when one is registered in this process, and
 * otherwise a Proxy that writes both strings into a Parcel and transacts them. On the receiving
 * side, onTransact reads the strings back in the same order and calls log.
 */
package com.telbelia.transactionlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransactionLogService extends IInterface {

    void log(String tag, String entry) throws RemoteException;

    abstract class Stub extends Binder implements ITransactionLogService {

        /**
         * Interface token written before every call and checked by enforceInterface when the call
         * is received.
         */
        private static final String DESCRIPTOR = "com.telbelia.transactionlog.ITransactionLogService";

        static final int TRANSACTION_log = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransactionLogService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITransactionLogService))) {
                return ((ITransactionLogService) iin);
            }
            // No local implementation exists, so calls are marshalled through the binder.
            return new ITransactionLogService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_log: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Strings are read in the order they were written, tag first and then entry,
                    // and either may be null.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.log(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the descriptor query and log go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITransactionLogService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void log(String type, String entry) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(entry);
                    mRemote.transact(Stub.TRANSACTION_log, _data, _reply, 0);
                    // Rethrows here any exception the remote implementation reported in the reply.
                    _reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
