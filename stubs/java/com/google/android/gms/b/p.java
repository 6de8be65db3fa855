// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.b;

/** Hit parameter-name prefixes for the numbered ecommerce entries that h builds. */
class p {
    static String f(int index) {
        return "&promo" + index;
    }

    static String d(int index) {
        return "&pr" + index;
    }

    static String i(int index) {
        return "&il" + index;
    }

    static String h(int index) {
        return "pi" + index;
    }
}
