/*
 * Turns the binder received on bind into an LedService client. createService wraps the binder with
 * the stub's asInterface and sets it on a new LedService, so each connection yields a fresh client
 * around that binder.
 */
package com.telbelia.led;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class LedServiceConnection extends AeviServiceConnection<LedService> {

    public LedServiceConnection(AeviServiceConnectionCallback<LedService> callback) {
        super(callback);
    }

    @Override
    protected LedService createService(IBinder iBinder) {
        LedService ledService = new LedService();
        ledService.setInternalService(ILedService.Stub.asInterface(iBinder));
        return ledService;
    }
}
