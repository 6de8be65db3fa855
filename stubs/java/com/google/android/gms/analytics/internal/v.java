// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import android.content.Context;

import com.google.android.gms.b.e_2;

import java.util.UUID;

/** The analytics context: one per application, holding the e_2 instance and its helpers. */
public class v {
    private static v instance;

    private final Context context;
    private final r dispatcher = new r();
    private final q config = new q();
    private final ClientId clientId = new ClientId();
    private e_2 analytics;

    private v(Context context) {
        this.context = context;
    }

    public static synchronized v c(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new v(app);
        }
        return instance;
    }

    public synchronized e_2 r() {
        if (analytics == null) {
            analytics = new e_2(this);
        }
        return analytics;
    }

    public Context a() {
        return context;
    }

    public r d() {
        return dispatcher;
    }

    public q e() {
        return config;
    }

    public ClientId u() {
        return clientId;
    }

    /** The client id, made once per process. */
    public static final class ClientId {
        private final String id = UUID.randomUUID().toString();

        public String Z() {
            return id;
        }
    }
}
