/*
 * Abstract base for smart-card failures; subclasses can override the conversion to produce a more
 * specific CardException.
 */
package com.telbelia.smartcard.internal;

import android.annotation.SuppressLint;

import com.telbelia.helpers.services.AeviServiceException;

import e.a.CardException;

@SuppressLint("all")
public abstract class SmartCardException extends AeviServiceException {

    public SmartCardException(String message) {
        super(message);
    }

    public SmartCardException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Passes this exception's message and the exception itself, so the original stays reachable as
     * the cause.
     */
    public CardException convertToCardException() {
        return new CardException(getMessage(), this);
    }
}
