package com.brarenor.core.iso;

/**
 * Bytes from the host that do not parse as an ISO 8583 message, or whose check fails.
 */
public class MessageException extends Exception {
    public MessageException(String message) {
        super(message);
    }
}
