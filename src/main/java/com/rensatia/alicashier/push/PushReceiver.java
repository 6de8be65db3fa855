/*
 * Tracks whether the screen is off through a static flag that PushManager reads: screen-off sets
 * it and user-present (unlock) clears it. One shared instance is registered for several broadcasts
 * when PushManager.start runs.
 */
package com.rensatia.alicashier.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();
    private static PushReceiver instance;

    /**
     * Reuses one static receiver. Each call registers it again with the given context, using one
     * filter per action.
     */
    public static void register(Context context) {
        if (instance == null) {
            instance = new PushReceiver();
        }

        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_SCREEN_ON));
        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        context.registerReceiver(instance, new IntentFilter(Intent.ACTION_USER_PRESENT));
        context.registerReceiver(instance, new IntentFilter("com.evvronet.push.service"));
    }

    /**
     * Stays true from screen-off until the user unlocks, not merely until the screen turns back
     * on.
     */
    public static boolean screenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        String info = "";
        info += "onReceive:" + intent.getAction() + " " + context.getPackageName();

        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenOff = true;
        }
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            screenOff = false;
        }
    }
}
