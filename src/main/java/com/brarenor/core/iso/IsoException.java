package com.brarenor.core.iso;

/**
 * A message that cannot be packed (a value that does not fit its field).
 */
public class IsoException extends RuntimeException {
    public IsoException(String message) {
        super(message);
    }
}
