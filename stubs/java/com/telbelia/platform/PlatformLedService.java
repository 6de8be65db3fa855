// Stand-in for the terminal platform's LED service (bound by the action
// "com.telbelia.services.LedService"), which drives the terminal's status LED. It keeps what the
// LED shows: a steady colour, or a sequence of phases with its repeat parameters.
package com.telbelia.platform;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbelia.led.ILedService;
import com.telbelia.led.LedPhase;
import com.telbelia.led.LedSequenceParams;

public class PlatformLedService extends Service {

    private int colour;
    private LedPhase[] sequence = new LedPhase[0];
    private boolean repeating;

    private final ILedService.Stub binder = new ILedService.Stub() {
        @Override
        public void notify(Notification notification) {
            // A notification's light: on for ledOnMS in its colour, then off for ledOffMS, over and over.
            if (notification == null || notification.ledOnMS <= 0) {
                cancel();
                return;
            }
            int on = notification.ledARGB | 0xFF000000;
            show(new LedPhase[]{new LedPhase(on, notification.ledOnMS), new LedPhase(0, notification.ledOffMS)}, true);
        }

        @Override
        public void cancel() {
            show(new LedPhase[0], false);
        }

        @Override
        public void setLedColour(int argb) {
            show(new LedPhase[0], false);
            colour = argb;
        }

        @Override
        public void setLedSequence(LedPhase[] phases, LedSequenceParams params) {
            show(phases, params != null && params.isRepeating());
        }
    };

    private void show(LedPhase[] phases, boolean repeat) {
        sequence = phases == null ? new LedPhase[0] : phases;
        repeating = repeat;
        colour = sequence.length > 0 ? sequence[0].getColour() : 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The colour the LED shows now (the first phase's while a sequence runs); 0 is off. */
    public int getColour() {
        return colour;
    }

    public LedPhase[] getSequence() {
        return sequence;
    }

    public boolean isRepeating() {
        return repeating;
    }
}
