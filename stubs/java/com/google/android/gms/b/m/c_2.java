// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.b.m;

import java.util.HashMap;
import java.util.Map;

/** A promotion of an ecommerce hit. No caller sets a field on it, so it adds no parameters. */
public class c_2 {
    public Map<String, String> a(String prefix) {
        return new HashMap<String, String>();
    }
}
