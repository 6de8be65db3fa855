package com.rensatia.alicashier.util;

import android.os.SystemClock;

/**
 * Drops a second click on the same view within the given time, so one tap sends one request.
 */
public class ClickDebouncer {

    /**
     * There is one last click for the whole app, so a click on another view restarts the window.
     */
    private static int lastId;
    private static long lastTime;

    public static synchronized boolean isDuplicateClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        long since = now - lastTime;
        // Every call, duplicate or not, moves the window, so steady repeated taps keep being
        // dropped.
        boolean duplicate = viewId == lastId && since >= 0 && since < intervalMs;
        lastId = viewId;
        lastTime = now;
        return duplicate;
    }
}
