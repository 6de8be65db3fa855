package com.telbelia.led;

import android.app.Notification;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceConnectionException;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Client wrapper over ILedService. Each call logs any RemoteException and rethrows it as the
 * unchecked AeviServiceConnectionException.
 */
public class LedService implements AeviService {

    private static final String TAG = "LedService";
    public static final Version COMPATIBILITY = new Version(2, 1, 0);
    /**
     * Resolves to "com.telbelia.services.LedService", which createIntent uses as the intent action for
     * binding.
     */
    private static final String SERVICE_NAME = AeviServiceProvider.getServicesName(LedService.class);

    /**
     * Must be set through setInternalService before any public method is called, since each one
     * calls it directly.
     */
    private ILedService service;

    protected LedService() {
    }

    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    /**
     * A null notification is allowed. The proxy sends it as a null flag rather than an object.
     */
    @Deprecated
    public void enable(Notification notification) {
        try {
            service.notify(notification);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start a notification", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    public void cancel() {
        try {
            service.cancel();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed canceling a notification", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    protected void setInternalService(ILedService internalService) {
        this.service = internalService;
    }

    /**
     * Set the colour of the LED.
     *
     * @param colour An ARGB colour.
     */
    public void setLedColour(int colour) {
        try {
            service.setLedColour(colour);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start setLedColour", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }

    /**
     * Set a sequence based animation of LEDs.
     *
     * @param ledPhases         The steps that make up this animation.
     * @param ledSequenceParams The repeat parameters to use when running this animation.
     */
    public void setLedSequence(LedPhase[] ledPhases, LedSequenceParams ledSequenceParams) {
        try {
            service.setLedSequence(ledPhases, ledSequenceParams);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to start setLedSequence", e);
            throw new AeviServiceConnectionException("Could not connect to the Aevi Service", e);
        }
    }
}
