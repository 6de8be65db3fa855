/*
 * Builds a screen view hit; it only sets type &t to screenview.
 */
package com.google.android.gms.b;

public class i
extends h<i> {
    public i() {
        this.b("&t", "screenview");
    }
}
