package com.telbelia.payment;

/**
 * An amount a request can't carry (missing, zero or negative).
 */
public class InvalidAmountException extends IllegalArgumentException {

    /**
     * Extends IllegalArgumentException, so it is unchecked and caught by handlers for that type.
     */
    public InvalidAmountException(String message) {
        super(message);
    }
}
