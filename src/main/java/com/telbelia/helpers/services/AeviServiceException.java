/*
 * Unchecked, so callers of a service method need not declare it, and its subclasses mark the
 * specific failures.
 */
package com.telbelia.helpers.services;

/**
 * A platform service reported an error.
 */
public class AeviServiceException extends RuntimeException {

    public AeviServiceException(String message) {
        super(message);
    }

    public AeviServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
