package com.telbelia.payment;

/**
 * Thrown when data is missing from requests or responses such that the object is not able to be created.
 */
public class AeviRequestDataMissingException extends RuntimeException {

    /**
     * Unchecked, so callers of fromIntent are not forced to catch it.
     */
    public AeviRequestDataMissingException(String detailMessage) {
        super(detailMessage);
    }

    public AeviRequestDataMissingException(String message, Throwable cause) {
        super(message, cause);
    }
}
