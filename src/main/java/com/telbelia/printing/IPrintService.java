/*
 * Defines the Binder interface a client uses to submit print payloads, request previews, read
 * default printer settings and register or unregister IPrintCallbackListener callbacks. It follows
 * the standard AIDL stub and proxy shape. A caller turns a service IBinder into an IPrintService
 * with Stub.asInterface. Each call on the returned Proxy is flattened into a Parcel and sent with
 * a transaction code; the service-side Stub.onTransact decodes it, calls the matching abstract
 * method and writes the reply. Both sides must agree on the descriptor, the codes and the field
 * order of every Parcel.
 */
package com.telbelia.printing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.telbelia.printing.internal.wrappers.PrintPreviewResult;
import com.telbelia.printing.internal.wrappers.PrintResult;
import com.telbelia.printing.internal.wrappers.PrinterSettingsResult;
import com.telbelia.printing.model.PrintPayload;

public interface IPrintService extends IInterface {

    PrintResult print(PrintPayload printPayload) throws RemoteException;

    PrintPreviewResult preview(int enumIndex, PrintPayload printPayload) throws RemoteException;

    void registerUpdateListener(IPrintCallbackListener updateListenerCb) throws RemoteException;

    void unregisterUpdateListener(IPrintCallbackListener updateListenerCb) throws RemoteException;

    PrinterSettingsResult getDefaultPrinterSettings() throws RemoteException;

    abstract class Stub extends Binder implements IPrintService {

        /**
         * Every Proxy call writes this token first, and each onTransact case checks it with
         * enforceInterface, which throws SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.telbelia.printing.IPrintService";

        /**
         * Proxy and onTransact share these codes. If the two sides disagree, a call lands in the
         * wrong case; for example, a preview sent as 2 would be decoded as print if print were
         * numbered 2.
         */
        static final int TRANSACTION_print = 1;
        static final int TRANSACTION_preview = 2;
        static final int TRANSACTION_registerUpdateListener = 3;
        static final int TRANSACTION_unregisterUpdateListener = 4;
        static final int TRANSACTION_getDefaultPrinterSettings = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the service object itself when it lives in this
         * process, so calls are direct. Otherwise it returns a Proxy that marshals each call over
         * Binder.
         */
        public static IPrintService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrintService))) {
                return ((IPrintService) iin);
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
            case TRANSACTION_print:
                data.enforceInterface(DESCRIPTOR);
                PrintPayload _arg0;
                // A presence flag comes before the payload: 0 means a null payload reaches print,
                // and any other value means a PrintPayload follows. This mirrors the 1 or 0 that
                // the Proxy writes.
                if ((0 != data.readInt())) {
                    _arg0 = PrintPayload.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                PrintResult _result = print(_arg0);
                // The status header must precede the result so that the Proxy's readException
                // finds it first. The result then follows behind its own 1 or 0 presence flag.
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
                    // written as a method's return value.
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_preview:
                data.enforceInterface(DESCRIPTOR);
                int _arg01;
                // The int argument is read before the payload flag, the same order Proxy.preview
                // writes them. If either side swapped the order, the payload would be misread.
                _arg01 = data.readInt();
                PrintPayload _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = PrintPayload.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                // Returns to the caller after the service's preview finishes, with a null result
                // sent as flag 0.
                PrintPreviewResult _result1 = preview(_arg01, _arg1);
                reply.writeNoException();
                if ((_result1 != null)) {
                    reply.writeInt(1);
                    _result1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_registerUpdateListener:
                data.enforceInterface(DESCRIPTOR);
                IPrintCallbackListener _arg02;
                // The listener arrives as a strong binder and is wrapped by asInterface. A
                // listener from another process therefore becomes a callback Proxy, and a null
                // binder becomes null.
                _arg02 = IPrintCallbackListener.Stub.asInterface(data.readStrongBinder());
                registerUpdateListener(_arg02);
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterUpdateListener:
                data.enforceInterface(DESCRIPTOR);
                IPrintCallbackListener _arg03;
                // Decoded the same way as for registration, so the service receives a wrapper
                // around the same remote binder the client registered.
                _arg03 = IPrintCallbackListener.Stub.asInterface(data.readStrongBinder());
                unregisterUpdateListener(_arg03);
                reply.writeNoException();
                return true;
            case TRANSACTION_getDefaultPrinterSettings:
                data.enforceInterface(DESCRIPTOR);
                // This call takes no arguments, so only the interface token is read from data.
                PrinterSettingsResult _result2 = getDefaultPrinterSettings();
                reply.writeNoException();
                if ((_result2 != null)) {
                    reply.writeInt(1);
                    _result2.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Unknown codes go to Binder.onTransact, which handles framework codes and returns
            // false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrintService {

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
            public PrintResult print(PrintPayload printPayload) throws RemoteException {
                // Both parcels come from the framework pool and are recycled in finally, whether
                // transact or unmarshalling throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PrintResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if ((printPayload != null)) {
                        _data.writeInt(1);
                        // Flag 0 for writeToParcel marks the payload as an argument, not a return
                        // value.
                        printPayload.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call: transact blocks until the service's
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_print, _data, _reply, 0);
                    // readException rethrows an exception the service reported instead of a normal
                    // status. Otherwise it consumes the status header, so the presence flag is
                    // read next.
                    _reply.readException();
                    // A flag of 0 means the service returned null, so no PrintResult is read.
                    if ((0 != _reply.readInt())) {
                        _result = PrintResult.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PrintPreviewResult preview(int enumIndex, PrintPayload printPayload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PrintPreviewResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // enumIndex is written before the payload flag to match the read order in
                    // onTransact.
                    _data.writeInt(enumIndex);
                    if ((printPayload != null)) {
                        _data.writeInt(1);
                        printPayload.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_preview, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // Decodes the preview result only when the service sent one; a 0 flag
                        // yields null.
                        _result = PrintPreviewResult.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerUpdateListener(IPrintCallbackListener updateListenerCb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses to the service, and a null listener is
                    // sent as a null binder.
                    _data.writeStrongBinder((((updateListenerCb != null)) ? (updateListenerCb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerUpdateListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterUpdateListener(IPrintCallbackListener updateListenerCb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the same binder as registration, which is what lets the service match
                    // this listener to the registered one.
                    _data.writeStrongBinder((((updateListenerCb != null)) ? (updateListenerCb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterUpdateListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PrinterSettingsResult getDefaultPrinterSettings() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PrinterSettingsResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries the status, the presence flag and
                    // then the settings.
                    mRemote.transact(Stub.TRANSACTION_getDefaultPrinterSettings, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = PrinterSettingsResult.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

}
