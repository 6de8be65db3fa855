package com.brarenor.pos;

import android.content.Context;

import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.newland.N900KeysLoader;

/**
 * One terminal: its device connection and the key loader on it. The keys loader is made on
 * first use, so the connection must be connected by then.
 */
public class Pos {
    private final Context context;
    private final N900Connection n900Connection;
    private N900KeysLoader n900KeysLoader;

    public Pos(Context context, N900Connection n900Connection) {
        this.context = context;
        this.n900Connection = n900Connection;
    }

    public N900Connection getN900Connection() {
        return n900Connection;
    }

    public synchronized N900KeysLoader getN900KeysLoader() {
        if (n900KeysLoader == null) {
            n900KeysLoader = new N900KeysLoader(context, n900Connection);
        }
        return n900KeysLoader;
    }

    @PosType.Type
    public int getType() {
        return PosType.N900;
    }
}
