package com.brarenor.core.iso;

/**
 * How a field's value goes on the wire: BCD digits (two per byte), ASCII text, or raw bytes
 * given as hex.
 */
public enum EncodingType {
    ENCODING_TYPE_BCD, ENCODING_TYPE_ASCII, ENCODING_TYPE_BINARY
}
