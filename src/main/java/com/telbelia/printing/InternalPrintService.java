/*
 * Wraps a supplied IPrintService in the PrintService base and releases it on close, first clearing
 * listeners and then disconnecting the remote service.
 */
package com.telbelia.printing;

import java.io.Closeable;

class InternalPrintService extends PrintService implements Closeable {

    InternalPrintService(IPrintService printService) {
        if (printService == null) {
            // Null is rejected here, so no wrapper is built around a missing remote service.
            throw new IllegalArgumentException("remotePrintService must not be null");
        }
        setRemotePrinterService(printService);
    }


    @Override
    public void close() {
        clearListeners();
        disconnectRemoteService();
    }
}
