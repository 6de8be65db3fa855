/*
 * Builds an exception hit: sets type &t to exception; c sets the description, d the fatal flag as
 * a string from p.f.
 */
package com.google.android.gms.b;

public class g_2
extends h<g_2> {
    public g_2() {
        this.b("&t", "exception");
    }

    public g_2 c(String description) {
        this.b("&exd", description);
        return this;
    }

    public g_2 d(boolean fatal) {
        this.b("&exf", com.google.android.gms.analytics.internal.p.f(fatal));
        return this;
    }
}
