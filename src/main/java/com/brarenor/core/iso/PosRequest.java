package com.brarenor.core.iso;

/**
 * The request as it was sent (MAC included), kept so that errors and reversals can refer to it.
 * The second constructor argument (accounting data) is not kept.
 */
public class PosRequest {
    private final IsoMessage isoMessage;

    public PosRequest(IsoMessage isoMessage, Object record) {
        this.isoMessage = isoMessage;
    }

    public IsoMessage getIsoMessage() {
        return isoMessage;
    }

    public IsoMessage getMessage() {
        return isoMessage;
    }
}
