// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.b.m;

import java.util.HashMap;
import java.util.Map;

/** The ecommerce action of a hit; nothing sets one, so h never reaches it. */
public class b_2 {
    public Map<String, String> a() {
        return new HashMap<String, String>();
    }
}
