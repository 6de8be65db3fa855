/*
 * Builds an event hit: sets type &t to event; c sets the action, d the category.
 */
package com.google.android.gms.b;

public class f_2
extends h<f_2> {
    public f_2() {
        this.b("&t", "event");
    }

    public f_2 c(String action) {
        this.b("&ea", action);
        return this;
    }

    public f_2 d(String category) {
        this.b("&ec", category);
        return this;
    }
}
