package com.brarenor.core.iso;

/**
 * Makes a new message from another one's template (same TPDU, header, type and fields).
 */
public class IsoMessageFactory {
    public IsoMessage createMessage(IsoMessage template) {
        return template.copy();
    }
}
