package com.telbelia.helpers.services;

/**
 * The call to a platform service failed in transport (the remote side died or is gone).
 */
public class AeviServiceConnectionException extends AeviServiceException {

    /**
     * Keeps the transport failure as cause. Code that catches AeviServiceException catches this
     * too.
     */
    public AeviServiceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
