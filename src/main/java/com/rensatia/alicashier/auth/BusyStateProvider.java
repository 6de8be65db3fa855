/*
 * Single-method contract for objects that report a busy state, which BasePaymentFragment
 * subclasses must provide.
 */
package com.rensatia.alicashier.auth;

public interface BusyStateProvider {
    boolean isBusy();
}
