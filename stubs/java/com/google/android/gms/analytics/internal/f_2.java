// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import android.util.Log;

import com.google.android.gms.b.j;

/** The analytics log. */
public final class f_2 {
    private static final String TAG = "Analytics";

    private static final j LOGGER = new j() {
        private int level;

        public void a(String message) { Log.v(TAG, message); }

        public void b(String message) { Log.i(TAG, message); }

        public void c(String message) { Log.w(TAG, message); }

        public void d(String message) { Log.e(TAG, message); }

        public int e() { return level; }

        public void setLogLevel(int level) { this.level = level; }
    };

    private f_2() {
    }

    public static j a() {
        return LOGGER;
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void f(String message) {
        Log.w(TAG, message);
    }
}
