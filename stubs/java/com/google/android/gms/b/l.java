// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.b;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tracker: keeps every hit in memory, with the current screen name as "&cd". */
public class l {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;
    private Map<String, String> config = new HashMap<String, String>();

    // e_2.s passes (v, null, null); the two other arguments are not used here.
    public l(com.google.android.gms.analytics.internal.v context, String unused1, Object unused2) {
    }

    /** setScreenName */
    public synchronized void d0(String screenName) {
        this.screenName = screenName;
    }

    /** send: records the hit (screen name added as "&cd") and logs it. */
    public synchronized void a0(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>();
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        hits.add(hit);
        Log.i("Analytics", "hit recorded, not sent: " + hit);
    }

    /** The hits recorded so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }

    void g0(com.google.android.gms.analytics.internal.o config) {
        this.config = config.values;
    }

    void U() {
        Log.i("Analytics", "tracker ready, config " + config);
    }
}
