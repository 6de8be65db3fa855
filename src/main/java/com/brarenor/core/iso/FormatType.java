package com.brarenor.core.iso;

/**
 * Variable-length fields: LLVAR has a one-byte BCD length, LLLVAR a two-byte BCD length. The
 * length counts digits for BCD values and bytes otherwise.
 */
public enum FormatType {
    FORMAT_TYPE_LLVAR, FORMAT_TYPE_LLLVAR
}
