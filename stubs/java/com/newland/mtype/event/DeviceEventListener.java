package com.newland.mtype.event;

import android.os.Handler;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public interface DeviceEventListener<T> {
    /** Where onEvent runs; null means on the device's own thread. */
    Handler getUIHandler();

    void onEvent(T event, Handler handler);
}
