// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

/** Global settings: none is set, so the log level and dry-run flag stay as they are. */
public class q {
    /** Whether a log level is set. */
    public boolean a0() {
        return false;
    }

    public int Y() {
        return 0;
    }

    /** Whether dry run is set. */
    public boolean c0() {
        return false;
    }

    public boolean d0() {
        return false;
    }
}
