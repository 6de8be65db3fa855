package com.telbelia.helpers;

/**
 * The installed platform's API version doesn't match this SDK's.
 */
public class CompatibilityException extends RuntimeException {

    /**
     * Unchecked, so it reaches callers that don't declare it.
     */
    public CompatibilityException(String message) {
        super(message);
    }
}
