/*
 * Defines the one-method Binder callback that pushes print job state changes, in AIDL stub and
 * proxy form. The sending side holds a Proxy that writes the event into a Parcel and transacts
 * code 1. The receiving side extends Stub, whose onTransact decodes the event and calls its own
 * onPrintEvent. Stub.asInterface chooses between the local object and a Proxy.
 */
package com.telbelia.printing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrintCallbackListener extends IInterface {

    void onPrintEvent(PrintJobStateChangedEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IPrintCallbackListener {

        /**
         * The Proxy writes this token first and enforceInterface checks it, throwing
         * SecurityException on a mismatch. Both processes must therefore use the same string.
         */
        private static final String DESCRIPTOR = "com.telbelia.printing.IPrintCallbackListener";

        static final int TRANSACTION_onPrintEvent = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local Stub when the binder lives in this process,
         * so no marshalling happens then. Otherwise it returns a Proxy that forwards each call
         * over Binder.
         */
        public static IPrintCallbackListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrintCallbackListener))) {
                return ((IPrintCallbackListener) iin);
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
            // Answers the framework's descriptor query with this interface's token.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onPrintEvent:
                data.enforceInterface(DESCRIPTOR);
                PrintJobStateChangedEvent _arg0;
                // This int is a presence flag: 0 passes a null event to onPrintEvent, and any
                // other value means a PrintJobStateChangedEvent follows.
                if ((0 != data.readInt())) {
                    _arg0 = PrintJobStateChangedEvent.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                onPrintEvent(_arg0);
                // Although onPrintEvent returns nothing, this status lets the Proxy's
                // readException confirm success or rethrow a reported exception.
                reply.writeNoException();
                return true;
            }
            // Any other code goes to Binder.onTransact, which handles framework codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrintCallbackListener {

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
            public void onPrintEvent(PrintJobStateChangedEvent event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token must come first so that enforceInterface on the
                    // receiving side can check it.
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if ((event != null)) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a blocking two-way call, so the sender waits until the
                    // listener's onTransact has written its reply.
                    mRemote.transact(Stub.TRANSACTION_onPrintEvent, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

}
