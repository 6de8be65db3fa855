/*
 * Supplies the two hooks this provider overrides for the system bar service: the intent, taken
 * from SystemBarService.createIntent so both use the same service name, and a new
 * SystemBarServiceConnection wrapping the given callback.
 */
package com.telbelia.systembar;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

public class SystemBarServiceProvider extends AeviServiceProvider<SystemBarService> {

    public SystemBarServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<SystemBarService> callback) {
        return new SystemBarServiceConnection(callback);
    }

    @Override
    protected Intent createIntent() {
        return SystemBarService.createIntent();
    }
}
