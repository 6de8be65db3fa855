/*
 * Binder interface for an LED service, split into a server side (Stub) and a client side (Proxy)
 * that must agree on the wire format. Proxy writes the interface token and then each argument in
 * order, sends a numbered transaction and rethrows any exception recorded in the reply. Stub
 * checks the token, reads the arguments back in the same order, calls the local implementation and
 * writes an empty success reply. Nullable Parcelable arguments travel behind a 1 or 0 presence
 * flag.
 */
package com.telbelia.led;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILedService extends IInterface {
    void notify(Notification notification) throws RemoteException;

    void cancel() throws RemoteException;

    void setLedColour(int colour) throws RemoteException;

    void setLedSequence(LedPhase[] phases, LedSequenceParams repeatMode) throws RemoteException;

    abstract class Stub extends Binder implements ILedService {
        /**
         * Both sides write and check this token, and enforceInterface rejects a call that carries
         * a different one.
         */
        private static final String DESCRIPTOR = "com.telbelia.led.ILedService";

        /**
         * Proxy and Stub must use the same number for each method, because a peer built with
         * different numbers would send calls to the wrong method.
         */
        static final int TRANSACTION_notify = 1;
        static final int TRANSACTION_cancel = 2;
        static final int TRANSACTION_setLedColour = 3;
        static final int TRANSACTION_setLedSequence = 4;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when the caller
            // and the service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILedService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so the caller gets it directly
            // with no parcelling; otherwise calls go through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILedService))) {
                return ((ILedService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a remote peer ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notify: {
                    data.enforceInterface(DESCRIPTOR);
                    Notification _arg0;
                    // A 0 flag means the caller passed null, and null is forwarded to notify.
                    if ((0 != data.readInt())) {
                        _arg0 = Notification.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    notify(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLedColour: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    setLedColour(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLedSequence: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray returns null when the caller wrote a null array, which
                    // matches what writeTypedArray does in Proxy.
                    LedPhase[] _phases = data.createTypedArray(LedPhase.CREATOR);
                    LedSequenceParams _arg0;
                    if (data.readInt() != 0) {
                        _arg0 = LedSequenceParams.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    setLedSequence(_phases, _arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILedService {
            /**
             * Every call is sent through this remote binder, and asBinder returns it rather than
             * the proxy.
             */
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
            public void notify(Notification notification) throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Both parcels come from a pool and are recycled in finally, so they are returned
                // even when transact throws.
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    if (notification != null) {
                        _data.writeInt(1);
                        // The flag and the body must be written in this order because Stub reads
                        // the flag first to decide whether a Notification follows.
                        notification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_notify, _data, _reply, 0);
                    // Rethrows an exception the service recorded in the reply; a plain success
                    // reply leaves nothing to throw.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    mRemote.transact(TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLedColour(int colour) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(colour);
                    mRemote.transact(TRANSACTION_setLedColour, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLedSequence(LedPhase[] phases, LedSequenceParams repeatMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // The phases go before the repeat flag, in the same order that Stub's
                    // setLedSequence case reads them.
                    _data.writeTypedArray(phases, 0);
                    if (repeatMode != null) {
                        _data.writeInt(1);
                        repeatMode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setLedSequence, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
