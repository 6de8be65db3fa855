package com.brarenor.core;

/**
 * Source of the trace number (field 11) and the batch number (field 60.2), both six digits.
 */
public interface SerialNumGenerator {
    String getSerialNum();

    String getBatchNum();
}
