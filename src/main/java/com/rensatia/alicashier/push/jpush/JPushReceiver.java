/*
 * Receives JPush SDK broadcasts and turns registration-id and custom-message intents into
 * PushCallback calls. register creates one shared receiver instance, stores the callback in a
 * static field and registers the instance for four actions. onReceive then dispatches on the
 * intent action. Notification received and opened actions are accepted but produce no callback.
 */
package com.rensatia.alicashier.push.jpush;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.rensatia.alicashier.push.PushCallback;

public class JPushReceiver extends BroadcastReceiver {

    @SuppressWarnings("unused")
    private static final String TAG = JPushReceiver.class.getSimpleName();

    private NotificationManager notificationManager;
    /**
     * Static so the shared instance sees whatever callback register last stored; each register
     * call replaces it.
     */
    private static PushCallback callback;

    /**
     * Created once and reused, so repeated register calls register the same object instead of
     * creating new receivers.
     */
    private static JPushReceiver instance;

    static public void register(Context context, PushCallback callback) {
        if (instance == null) instance = new JPushReceiver();
        JPushReceiver.callback = callback;
        context.registerReceiver(instance,
                new IntentFilter(JPushInterface.ACTION_REGISTRATION_ID));
        context.registerReceiver(instance, new IntentFilter(JPushInterface.ACTION_MESSAGE_RECEIVED));
        context.registerReceiver(instance, new IntentFilter(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        context.registerReceiver(instance, new IntentFilter(JPushInterface.ACTION_NOTIFICATION_OPENED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched lazily on the first broadcast and kept for later ones.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // Registration ids are dropped when no callback has been stored yet.
            if (callback != null) {
                String id = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                callback.onInfo(id, "jpush");
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            callback.onMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // notifications are shown by the SDK itself
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // nothing to do when a notification is opened
        }
    }

}
