// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import java.util.HashMap;
import java.util.Map;

/** A tracker's settings read from its XML resource: item name to value. */
public class o {
    public final Map<String, String> values = new HashMap<String, String>();
}
