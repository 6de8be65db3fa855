package com.brarenor.pos.sdk.util;

import android.content.Context;

import okhttp3.Dns;

/**
 * Name resolution for the management client: the system resolver.
 */
public class HttpDnsUtil {
    public static Dns init(Context context) {
        // Dns.SYSTEM resolves through InetAddress, using the platform's resolver and cache.
        return Dns.SYSTEM;
    }
}
