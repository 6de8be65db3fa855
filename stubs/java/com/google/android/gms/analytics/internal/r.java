// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import android.util.Log;

/** The dispatcher: there is nothing to send, so dispatching only logs. */
public class r {
    public void f0() {
        Log.i("Analytics", "dispatch: hits are kept on the tracker, nothing is sent");
    }

    public void g0() {
    }
}
