// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.b;

/** Superclass of e_2: holds the analytics context. */
public class n {
    private final com.google.android.gms.analytics.internal.v context;

    n(com.google.android.gms.analytics.internal.v context) {
        this.context = context;
    }

    protected final com.google.android.gms.analytics.internal.v i() {
        return context;
    }
}
