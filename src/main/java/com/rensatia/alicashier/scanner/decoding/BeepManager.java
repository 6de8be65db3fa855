package com.rensatia.alicashier.scanner.decoding;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short beep played when the scanner reads a code.
 */
public class BeepManager {

    private final Activity activity;
    private ToneGenerator tone;

    public BeepManager(Activity activity) {
        this.activity = activity;
        // Hands the hardware volume keys to the music stream, the one the beep plays on, while
        // this screen is shown.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeep() {
        try {
            if (tone == null) {
                // Made on first use and kept for later beeps; 80 is on ToneGenerator's 0 to 100
                // volume scale.
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // no audio device: the scan goes on silently
            tone = null;
        }
    }

    public synchronized void close() {
        // Synchronized with playBeep, so a beep can't start on a released generator.
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
