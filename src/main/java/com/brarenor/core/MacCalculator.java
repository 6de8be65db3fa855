package com.brarenor.core;

/**
 * Computes the MAC (field 64) over a packed message, with the terminal's MAC key.
 */
public interface MacCalculator {
    byte[] calcMac(byte[] data);
}
