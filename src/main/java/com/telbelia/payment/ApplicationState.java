package com.telbelia.payment;

/**
 * Whether the payment application can take a request now.
 */
public enum ApplicationState {
    AVAILABLE,
    BUSY
}
