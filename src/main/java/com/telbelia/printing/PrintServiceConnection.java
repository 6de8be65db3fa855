/*
 * Builds the PrintService client from the binder received on bind. Unlike the other connections,
 * it returns an InternalPrintService constructed around the stub interface instead of setting a
 * service on a plain client.
 */
package com.telbelia.printing;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class PrintServiceConnection extends AeviServiceConnection<PrintService> {

    public PrintServiceConnection(AeviServiceConnectionCallback<PrintService> callback) {
        super(callback);
    }

    @Override
    protected PrintService createService(IBinder iBinder) {
        return new InternalPrintService(IPrintService.Stub.asInterface(iBinder));
    }
}
