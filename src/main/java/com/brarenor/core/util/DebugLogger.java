package com.brarenor.core.util;

import android.util.Log;

/**
 * Debug trace of the hex messages exchanged with the host.
 */
public class DebugLogger {
    private static final String TAG = "IsoDebug";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
