package com.brarenor.core;

/**
 * Encrypts a message block with the terminal's data key (the message encryption path).
 */
public interface MessageCalculator {
    byte[] calcMessage(byte[] message);
}
