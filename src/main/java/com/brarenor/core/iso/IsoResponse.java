package com.brarenor.core.iso;

/**
 * Outcome of a synchronous request: the host's reply, or the error that stopped it.
 */
public class IsoResponse {
    private IsoMessage response;
    private Exception error;

    public void setResult(IsoMessage response) {
        this.response = response;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public IsoMessage getResponse() {
        return response;
    }

    public IsoMessage getMessage() {
        return response;
    }

    public Exception getError() {
        return error;
    }
}
