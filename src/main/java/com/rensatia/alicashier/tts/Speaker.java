/*
 * Speaks one text, in the given locale, as soon as the TextToSpeech engine finishes initialising;
 * later texts passed to speak are queued behind it with QUEUE_ADD rather than interrupting it.
 */
package com.rensatia.alicashier.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class Speaker implements TextToSpeech.OnInitListener {

    private String text;
    private TextToSpeech tts;
    private Locale locale;

    public Speaker(Context context, String text, Locale locale) {
        this.text = text;
        this.locale = locale;
        if (tts == null)
            tts = new TextToSpeech(context, this);
    }

    public void speak(String text) {
        if (tts != null)
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onInit(int status) {
        // On a failed status nothing is spoken, including the constructor's text.
        if (status == TextToSpeech.SUCCESS) {
            if (tts != null) tts.setLanguage(locale);
            tts.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }
}
