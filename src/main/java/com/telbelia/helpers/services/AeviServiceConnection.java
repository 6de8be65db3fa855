/*
 * Adapts Android's ServiceConnection so that a subclass turns the bound IBinder into a typed
 * service wrapper, which is then handed to the caller's callback once the binding is up.
 * Subclasses supply only createService, and disconnection is not reported to the callback.
 */
package com.telbelia.helpers.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class AeviServiceConnection<T extends AeviService> implements ServiceConnection {

    private static final String TAG = AeviServiceConnection.class.getSimpleName();
    private AeviServiceConnectionCallback connectionCallback;

    /**
     * The callback is required up front because onServiceConnected calls it without a null check.
     */
    public AeviServiceConnection(AeviServiceConnectionCallback connectionCallback) {
        if (connectionCallback == null) {
            throw new IllegalArgumentException("connectionCallback must not be null");
        }
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    protected abstract T createService(IBinder service);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Each connect notification builds a new wrapper and passes it to onConnect.
        T internalService = createService(service);
        connectionCallback.onConnect(internalService);
    }

    protected AeviServiceConnectionCallback<T> getConnectionCallback() {
        return connectionCallback;
    }
}
