/*
 * Ties the generic provider to the LED service: connections come from LedServiceConnection, and
 * the bind intent comes from LedService.createIntent, whose action is the service's name.
 */
package com.telbelia.led;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Use this class to obtain a connection to the {@link LedService}.
 */
public class LedServiceProvider extends AeviServiceProvider<LedService> {

    public LedServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<LedService> connectionCallback) {
        // A new connection is made for each connect call, each tied to its own callback.
        return new LedServiceConnection(connectionCallback);
    }

    @Override
    protected Intent createIntent() {
        return LedService.createIntent();
    }
}
