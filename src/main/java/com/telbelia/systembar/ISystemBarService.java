/*
 * Binder interface for showing or hiding the back, home and recent-apps buttons from another
 * process. Callers obtain an implementation through Stub.asInterface: in the same process it
 * returns the local Stub subclass directly, otherwise a Proxy that packs each call into a Parcel
 * and transacts it. On the receiving side, onTransact reads the same Parcel layout, checks the
 * interface token and calls the matching method. Both sides must agree on the descriptor and on
 * the numeric transaction codes.
 */
package com.telbelia.systembar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemBarService extends IInterface {

    void setBackButtonVisibility(boolean visible) throws RemoteException;

    void setHomeButtonVisibility(boolean visible) throws RemoteException;

    void setRecentAppsButtonVisibility(boolean visible) throws RemoteException;

    abstract class Stub extends Binder implements ISystemBarService {
        /**
         * Interface token that Proxy writes before each call and the receiving side checks, so a
         * call carrying another token is rejected.
         */
        private static final String DESCRIPTOR = "com.telbelia.systembar.ISystemBarService";

        /**
         * Codes do not follow declaration order: home is 1, back is 2 and recent apps is 3, and
         * Proxy and onTransact must use the same mapping.
         */
        static final int TRANSACTION_setHomeButtonVisibility = 1;

        static final int TRANSACTION_setBackButtonVisibility = 2;

        static final int TRANSACTION_setRecentAppsButtonVisibility = 3;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface can find it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemBarService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match skips marshalling entirely, and calls go straight to the
            // implementation.
            if (((iin != null) && (iin instanceof ISystemBarService))) {
                return ((ISystemBarService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling any interface method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setHomeButtonVisibility: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean arrives as an int, and any nonzero value means visible.
                    _arg0 = (0 != data.readInt());
                    this.setHomeButtonVisibility(_arg0);
                    // Writes the no-exception header that Proxy's readException expects before the
                    // call returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBackButtonVisibility: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setBackButtonVisibility(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRecentAppsButtonVisibility: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setRecentAppsButtonVisibility(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISystemBarService {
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
            public void setHomeButtonVisibility(boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the int read in onTransact.
                    _data.writeInt(((visible) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setHomeButtonVisibility, _data, _reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from a shared pool, so they are returned even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBackButtonVisibility(boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((visible) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setBackButtonVisibility, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRecentAppsButtonVisibility(boolean visible) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((visible) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRecentAppsButtonVisibility, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
