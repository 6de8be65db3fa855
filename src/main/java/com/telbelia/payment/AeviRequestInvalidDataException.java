package com.telbelia.payment;

/**
 * Thrown when data in a request is provided in an incorrect way and is therefore considered invalid.
 */
public class AeviRequestInvalidDataException extends RuntimeException {

    /**
     * Unchecked; addPrintData throws it when a print slot is filled twice.
     */
    public AeviRequestInvalidDataException(String detailMessage) {
        super(detailMessage);
    }

    public AeviRequestInvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
