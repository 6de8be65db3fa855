package com.telbelia.printing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceConnectionException;
import com.telbelia.helpers.services.AeviServiceProvider;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;
import com.telbelia.printing.model.PrintPayload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p/>
 *
 * Class that controls the AeVI print service.
 * The print service communicates with the internal print service of the Android payment platform and provides
 * access to these services in a safe way to other applications which are installed on the terminal.
 * <p>
 * Before you can use the functionality of the PrintService it is important to connect to it first. 
 * The construction of the instance is done by using the PrintServiceProvider class:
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
 * Before one can print, first the printer should be checked for its default printer settings. Printer settings are
 * ultimately defined by the Printer module which is always located on the terminal.
 *
 * Since printers differ by brand and type, each printer supports is own set of features. Every printer should be
 * checked to see whether your payload is supported on the current printer.
 *
 * This can be done by calling the getDefaultPrinterSettings() function which returns a PrinterSettings object containing
 * all the printer specific properties. This object can then be used in preview or print scenarios.
 *
 * Before printing a full print, it's advised to preview a print to see what the print will like on paper.
 * This can be done by calling the preview() function and passing it a payload to print and printer settings.
 *
 * Print preview from PrintService would give same output as print function would.
 * (However no actual printing will happen when preview is called.)
 *
 * Preview function does not change anything in the state of the printer. The print() function call will therefore make
 * changes in the printer. Be sure to only call print function when the payload is validated and you are certain that
 * the end print will contain the correct information.
 *
 * The final step should be to register a listener (using the registerUpdateListener() function) to ensure you are notified of the print state,
 * in terms of results that you may need to act upon.
 */
public class PrintService implements AeviService {

    /**
     * Version of the print service API that this client is built against.
     */
    public static final Version COMPATIBILITY =  new Version(2, 0, 0);

    private static final String TAG = PrintService.class.getSimpleName();

    private static final String SERVICE_NAME = AeviServiceProvider.getServicesName(PrintService.class);

    /**
     * This list is static, so every PrintService instance in the process shares the same
     * listeners. Copy-on-write lets the dispatcher iterate over it while another thread adds or
     * removes a listener.
     */
    private static List<PrintCallbackListener> listeners = new CopyOnWriteArrayList<>();

    private IPrintService remotePrintService;
    private Handler handler = new Handler();

    /**
     * A single binder stub is registered with the remote service, and it fans each event out to
     * every local listener. Re-registering the same stub adds no second remote callback object.
     */
    private final IPrintCallbackListener.Stub printCallbackDispatcher = new IPrintCallbackListener.Stub() {
        @Override
        public void onPrintEvent(final PrintJobStateChangedEvent event) throws RemoteException {
            for (final PrintCallbackListener listener : listeners) {
                // Events arrive on a binder thread. Posting to the handler delivers each one on
                // the thread that created this instance, so that thread must have a Looper when
                // the field is initialised.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrintEvent(event);
                    }
                });
            }
        }
    };

    /**
     * Instances come from PrintServiceProvider. setRemotePrinterService must run before any remote
     * call, or those calls dereference null.
     */
    protected PrintService() {
    }

    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    protected void clearListeners() {
        listeners.clear();
    }

    /**
     * The RemoteException is ignored because the remote reference is dropped either way. Calling
     * this again once the reference is null does nothing.
     */
    protected void disconnectRemoteService() {
        if (remotePrintService != null) {
            try {
                remotePrintService.unregisterUpdateListener(printCallbackDispatcher);
            } catch (RemoteException ignored) {
            }
            remotePrintService = null;
        }
    }

    /**
     * Gets a default printer setting for the current printer in place.
     *
     * @return a suggested default printer setting to use.
     */
    public PrinterSettings getDefaultPrinterSettings() {
        try {
            // Binder failures reach the catch below. A service-reported failure arrives as an
            // error inside the result.
            RemoteServiceResult<PrinterSettings> result = remotePrintService.getDefaultPrinterSettings();
            if (result.isError()) {
                // Service-side errors surface as the exception from toException and are not
                // wrapped as connection failures.
                throw result.getError().toException();
            }

            return result.getResult();
        } catch (final RemoteException e) {
            Log.e(TAG, "Failed getting the default printer settings", e);
            // Only transport failures are wrapped as a connection exception, and they are logged
            // first.
            throw new AeviServiceConnectionException("Failed connecting to the PrinterService", e);
        }
    }

    /**
     * <p>
     * Returns a bitmap image of the way the given payload would print with the provided settings.
     * This is only a bitmap image of the print and doesn't do any actual printing.
     *
     * @param payload the payload you want to print.
     * @param settings the settings you would like to print with.
     * @return Bitmap the bitmap image of the print.
     * @see PrintPayload
     * @see PrinterSettings
     */
    public Bitmap preview(PrintPayload payload, PrinterSettings settings) {
        try {
            // Only the paper width from the settings is sent to the service. Name, resolution and
            // paper kind do not reach the preview.
            RemoteServiceResult<byte[]> result = remotePrintService.preview(settings.getPaperWidth(), payload);
            if (result.isError()) {
                throw result.getError().toException();
            }

            byte[] bytes = result.getResult();
            // BitmapFactory returns null if the bytes cannot be decoded as an image.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to preview the given pay load", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    /**
     * Sends instruction to print the given payload on the current printer.
     *
     * @param payload the payload which you would like to print.
     * @return The id that identifies the print job that is launched.
     * @see PrintPayload
     */
    public int print(PrintPayload payload) {
        try {
            RemoteServiceResult<Integer> result = remotePrintService.print(payload);
            if (result.isError()) {
                throw result.getError().toException();
            }

            // The boxed Integer is unboxed into the job id.
            return result.getResult();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed printing the given pay load", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    /**
     * Registers a callback so it wil be triggered when events occur.
     * <p/>
     * This function should be done when you connect to the PrintService with the provided (if not earlier).
     *
     * @param listener The callback listener you want to add.
     */
    public void registerUpdateListener(PrintCallbackListener listener) {
        // Adding the same listener twice makes it receive every event twice. Each call registers
        // the shared dispatcher remotely again.
        listeners.add(listener);
        registerUpdateListenerOnInternalService();
    }

    protected void registerUpdateListenerOnInternalService() {
        try {
            // If this fails the listener stays in the local list, but no events reach it until a
            // later registration succeeds.
            remotePrintService.registerUpdateListener(printCallbackDispatcher);
        } catch (RemoteException ignored) {
        }
    }

    protected void setRemotePrinterService(IPrintService printerService) {
        this.remotePrintService = printerService;
    }

    /**
     * Removes a callback from the list to be notified.
     * <p/>
     * This should be done to disconnect from the provider gracefully.
     *
     * @param listener The listener you want to be removed.
     */
    public void unregisterUpdateListener(PrintCallbackListener listener) {
        // The remote callback is removed with the last listener. The remote service stays set, so
        // later calls on this instance still work.
        listeners.remove(listener);
        if (listeners.isEmpty() && remotePrintService != null) {
            try {
                remotePrintService.unregisterUpdateListener(printCallbackDispatcher);
            } catch (RemoteException ignored) {
            }
        }
    }

}
