package com.rensatia.alicashier.push.evo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.rensatia.alicashier.push.BasePushClient;
import com.rensatia.alicashier.push.PushCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Push client for the company's own push service, which delivers a message as a
 * "com.evvronet.push.service" broadcast with the JSON text in the "message" extra; the device is
 * known to it by its Android id.
 */
public class EvoPushClient extends BasePushClient {
    public static final String ACTION = "com.evvronet.push.service";
    public static final String EXTRA_MESSAGE = "message";

    private PushCallback callback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            // Broadcasts without the message extra are ignored, as is any arriving while no
            // callback is set.
            if (callback != null && message != null) {
                callback.onMessage(message);
            }
        }
    };

    public EvoPushClient(Context context) {
        super(context);
    }

    @Override
    public void start(PushCallback callback) {
        this.callback = callback;
        // Listens for the ACTION broadcast only, registered on the client's context.
        context.registerReceiver(receiver, new IntentFilter(ACTION));
    }

    @Override
    public Map<String, String> getPushInfo() {
        // LinkedHashMap keeps pushType ahead of pushToken when the map is iterated.
        Map<String, String> push = new LinkedHashMap<>();
        push.put("pushType", "evo");
        // The Android id is sent as the push token, since the service identifies the device by it.
        push.put("pushToken", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return push;
    }
}
