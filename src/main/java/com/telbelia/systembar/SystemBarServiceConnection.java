/*
 * Connection that turns the bound IBinder into a SystemBarService through Stub.asInterface.
 */
package com.telbelia.systembar;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class SystemBarServiceConnection extends AeviServiceConnection<SystemBarService> {

    public SystemBarServiceConnection(AeviServiceConnectionCallback<SystemBarService> callback) {
        super(callback);
    }

    @Override
    protected SystemBarService createService(IBinder iBinder) {
        // A null binder yields a null interface, which the constructor rejects with
        // IllegalArgumentException.
        return new InternalSystemBarService(ISystemBarService.Stub.asInterface(iBinder));
    }
}
