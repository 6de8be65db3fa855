/*
 * Callback that passes one selected string back to its caller.
 */
package com.rensatia.alicashier.listener;

public interface StringCallback {
    void onSelected(String currency);
}
