package com.brarenor.core;

import com.brarenor.core.iso.IsoMessage;

/**
 * Receives the host's reply to an asynchronous request, or the error that stopped it.
 */
public interface IsoCallback {
    void onResult(IsoMessage message);

    void onError(Exception e);
}
