package com.telbelia.printing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * <p/>
 *
 * Class that creates a system object that gives you access to the {@link PrintService}.
 *
 * <p>
 *
 * To get started make sure that the provider of the service even exists on your terminal.
 * Be sure to always assess the availability before trying to establish a connection to the provider.
 *
 * <pre>
 * if (PrintServiceProvider.isProviderAvailable(this)) {
 *     // Can connect to the provider of services
 * } else {
 *     // Not able to connect to provider of services
 * }
 * </pre>
 *
 * If the provider is available for communicating you can make a request for access to the PrintService
 * provided on the terminal.
 * If successful you will have the object to communicate with the PrintService on this terminal.
 * This will be provided to you in the AeviServiceConnectionCallback if connection is successful.
 *
 * <pre>
 * final PrintServiceProvider printServiceProvider = new PrintServiceProvider(this);
 * printServiceProvider.connectToService(new AeviServiceConnectionCallback<PrintService>() {
 *      &#64Override
 *      public void onConnectedToService(PrintService printService) {
 *          /// The connection to the the PrintService provider is successful and therefore you can now use this class
 *      }
 *
 *      &#64Override
 *      public void onConnectionFailed(String message, Throwable cause) {
 *          /// Connecting to the PrintService provider failed. The instance passed to this callback will have the
 *          /// same state as before the call to the provider.
 *      }
 * });
 * </pre>
 *
 * See the {@link AeviServiceConnectionCallback} for details on its usage.
 *
 * @see AeviServiceConnectionCallback
 * @see PrintService
 * @see AeviServiceProvider
 */
public class PrintServiceProvider extends AeviServiceProvider<PrintService> {

    /**
     * Retrieves a reference to the AeviServiceProvider, in order
     * to establish a connection to the service.
     *
     * @param context The application context of the application.
     */
    public PrintServiceProvider(Context context) {
        // The context is used by the base provider to bind to the service.
        super(context);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<PrintService> connectionCallback) {
        // Each connection reports through the given callback, which receives the PrintService on
        // success or the failure details.
        return new PrintServiceConnection(connectionCallback);
    }

    @Override
    protected Intent createIntent() {
        // The bind intent uses the same service name that PrintService resolves, so both sides
        // always agree on the target.
        return PrintService.createIntent();
    }
}
