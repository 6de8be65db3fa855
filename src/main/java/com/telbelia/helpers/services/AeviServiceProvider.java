/*
 * Binds to a remote service for the caller and records each binding so that all of them can be
 * undone together. connect builds the subclass's connection and intent, pins the intent to the
 * resolved service class, adds the caller's package name and SDK version as extras, binds with
 * auto-create and stores an unbind task. close runs those tasks and forgets them. Results arrive
 * later through the callback given to connect.
 */
package com.telbelia.helpers.services;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AeviServiceProvider<T extends AeviService> implements Closeable {

    private static final String TAG = AeviServiceProvider.class.getSimpleName();
    private static final String SERVICES_PACKAGE_NAME = "com.telbelia.services";

    private Context context;
    /**
     * Holds one unbind task per connect call, so connecting twice makes two bindings and two
     * unbinds on close.
     */
    private Collection<Closeable> connectionCloseTasks = new ArrayList<Closeable>();

    public AeviServiceProvider(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    public void close() {
        for (Closeable connectionCloseTask : connectionCloseTasks) {
            try {
                connectionCloseTask.close();
            } catch (IOException ignored) {
            }
        }
        // Clearing the tasks makes a second close do nothing, instead of unbinding the same
        // connections again.
        connectionCloseTasks.clear();
    }

    protected abstract ServiceConnection createConnection(AeviServiceConnectionCallback<T> connectionCallback);

    public void connect(AeviServiceConnectionCallback<T> connectionCallback) {
        if (connectionCallback == null) {
            throw new IllegalArgumentException("connectionCallback must not be null");
        }

        final ServiceConnection serviceConnection = createConnection(connectionCallback);
        Intent intent = createIntent();
        // Android 5 and later bind explicit intents only: aim the intent at the service that
        // serves the action.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        // When no installed service answers the intent, it is bound unchanged.
        if (service != null) {
            intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        }
        addExtraDetails(intent);
        // BIND_AUTO_CREATE starts the service if it is not already running, so the caller does not
        // need to start it first.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        connectionCloseTasks.add(new Closeable() {
            @Override
            public void close() {
                context.unbindService(serviceConnection);
            }
        });
    }

    private void addExtraDetails(Intent intent) {
        intent.putExtra("ConnectPackageName", context.getPackageName());
        intent.putExtra("ConnectSdkVersion", "2.3.0");
    }

    protected abstract Intent createIntent();

    /**
     * For example, LedService gives "com.telbelia.services.LedService".
     */
    public static String getServicesName(Class<? extends AeviService> service) {
        // Only the simple class name is used, so the package of the given class is dropped.
        return SERVICES_PACKAGE_NAME + "." + service.getSimpleName();
    }
}
