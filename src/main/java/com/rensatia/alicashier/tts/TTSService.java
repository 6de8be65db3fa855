/*
 * Speaks text on the IntentService worker thread: startSpeaking packs the text and locale into an
 * intent, and onHandleIntent unpacks them. The first intent creates a Speaker, which speaks its
 * text once the engine initialises. Later intents reuse that Speaker and queue their text, so
 * their locale is ignored.
 */
package com.rensatia.alicashier.tts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rensatia.alicashier.log.AppLogger;

import java.util.Locale;

/**
 * an intent service that speaks the text passed as an extra in its start Intent
 */
public class TTSService extends IntentService {

    private static final String TAG = TTSService.class.getSimpleName();
    private Speaker speaker;


    public TTSService() {
        this(TAG);
    }

    public TTSService(String name) {
        super(name);

        AppLogger.logError(TAG, "TTSService constructor");
    }

    // Helper method to make invoking on the service easier
    public static void startSpeaking(Context context, String text, Locale locale) {
        Intent intent = new Intent(context, TTSService.class);
        intent.putExtra("EXTRA_MSG", text);
        // Locale is Serializable, so it travels as a serializable extra and is read back with
        // getSerializableExtra.
        intent.putExtra("EXTRA_LANG", locale);
        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLogger.logError(TAG, TAG+" onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.logError(TAG, " current thread : " + Thread.currentThread());
        // IntentService can deliver a null intent when the system restarts the service, so such
        // calls are ignored.
        if (intent == null) {
            return;
        }
        String text = intent.getStringExtra("EXTRA_MSG");
        Locale locale = (Locale) intent.getSerializableExtra("EXTRA_LANG");
        if (speaker == null)
            speaker = new Speaker(getApplicationContext(), text, locale);
        else
            speaker.speak(text);
    }
}
