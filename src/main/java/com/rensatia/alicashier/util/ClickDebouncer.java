package com.rensatia.alicashier.util;

import android.os.SystemClock;

/**
 * Drops a second click on the same view within the given time, so one tap sends one request.
 */
public class ClickDebouncer {

    private static int lastId;
    private static long lastTime;

    public static synchronized boolean isDuplicateClick(int viewId, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean duplicate = viewId == lastId && now - lastTime < intervalMs;
        lastId = viewId;
        lastTime = now;
        return duplicate;
    }
}
